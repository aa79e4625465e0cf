/*
 * Stand-in for libjniofdapi.so, the native OFD engine that com.dorvador.api.OfdApi loads in its
 * static initializer. It holds no code: the engine's Java face is the plain stand-in classes in
 * stubs/com/dorvador/api (which refuse the licence), so loading this library only lets OfdApi's
 * own Java code run on the JVM.
 * Build: gcc -shared -fPIC -o <dir>/libjniofdapi.so jniofdapi.c, and run with
 * -Djava.library.path=<dir>.
 */
