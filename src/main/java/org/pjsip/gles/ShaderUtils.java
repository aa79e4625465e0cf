/*
 * Builds GL shader programs from raw resources, asset files or strings, and holds quad coordinates
 * with a helper that packs them into native-order float buffers for vertex attributes. Every
 * create or load step returns 0 on failure after logging, so callers test for 0 rather than catch
 * exceptions. GL calls here need a current EGL context on the calling thread.
 */
package org.pjsip.gles;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ShaderUtils {
    private static final String TAG = ShaderUtils.class.getName();

    public static final float[] VERTEX_DATA = {
            -1.0f, -1.0f,          // index 0: left-bottom point
            1.0f, -1.0f,           // index 1: right-bottom point
            -1.0f, 1.0f,           // index 2: left-top point
            1.0f, 1.0f             // index 3：right-top point
    };

    /**
     * Bottom vertices map to t=1 and top vertices to t=0, flipping the image vertically against
     * VERTEX_DATA.
     */
    public static final float[] TEXTURE_DATA = {
            0.0f, 1.0f,    // index 0: 左下点
            1.0f, 1.0f,    // index 1: 右下点
            0.0f, 0.0f,    // index 2：左上点
            1.0f, 0.0f     // index 3: 右上点
    };

    /**
     * Unlike TEXTURE_DATA, t follows y here with no flip, for sampling a framebuffer texture.
     */
    public static final float[] FBO_TEXTURE_DATA = {
            0.0f, 0.0f,    // index 0: 左下点
            1.0f, 0.0f,    // index 1: 右下点
            0.0f, 1.0f,    // index 2：左上点
            1.0f, 1.0f     // index 3: 右上点
    };

    public static int createProgram(final Context context,
                                    final int vertexSource, final int fragmentSource) {
        String vShader = readRawTxt(context, vertexSource);
        String fShader = readRawTxt(context, fragmentSource);
       return createProgram(vShader, fShader);
    }

    /**
     * On a read error it logs and returns whatever lines were read before the failure.
     */
    private static String readRawTxt(Context context, int rawId) {
        InputStream inputStream = context.getResources().openRawResource(rawId);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                // 因为逐行读取会丢失换行，所以把换行和行内容一块放进去
                sb.append(line).append("\n");
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static int createProgram(final Resources resources,
                                    final String vertexSource, final String fragmentSource) {
        String vShader = loadFromAssetsFile(vertexSource, resources);
        String fShader = loadFromAssetsFile(fragmentSource, resources);
        if (vShader == null || fShader == null) {
            return 0;
        }

        return createProgram(vShader, fShader);
    }

    /**
     * Reads in 1024-byte chunks, decoding each with the platform default charset; returns null if
     * the asset is missing or unreadable.
     */
    public static String loadFromAssetsFile(String fname, Resources r) {
        StringBuilder buffer = new StringBuilder();
        InputStream in = null;
        try {
            in = r.getAssets().open(fname);
            byte[] bytes = new byte[1024];
            int read;
            while ((read = in.read(bytes)) != -1) {
                buffer.append(new String(bytes, 0, read));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // normalize Windows line endings
        return buffer.toString().replaceAll("\\r\\n", "\n");
    }

    /**
     * Returns 0 if either shader fails to compile or the link fails; a failed program is deleted
     * before returning.
     */
    public static int createProgram(String vertCode, String fragCode) {
        int vertShader = loadShader(GLES20.GL_VERTEX_SHADER, vertCode);
        if (vertShader == 0) {
            return 0;
        }
        int fragShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragCode);
        if (fragShader == 0) {
            GLES20.glDeleteShader(vertShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertShader);
            GLES20.glAttachShader(program, fragShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program:" +
                        GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        } else {
            GLError.glLogW(TAG, "createProgram : create program error!");
        }
        return program;
    }

    /**
     * GL_FALSE equals 0, the id glCreateShader returns on failure, so a result of 0 means failure
     * on both paths.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        if (shader != GLES20.GL_FALSE) {
            // add the source code to the shader and compile it
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == GLES20.GL_FALSE) {
                Log.e(TAG, "Could not compile shader " + type + ":\n" +
                        GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = GLES20.GL_FALSE;
            }
        } else {
            GLError.glLogI(TAG, "Shader Create Error : type=" + type + ", error: " + GLES20.glGetError() + ", sourceCode:\n" + shaderCode);
        }
        return shader;
    }


    /**
     * Four bytes per float, in native byte order as GL expects; position is reset to 0 so reads
     * start at the first vertex.
     */
    public static FloatBuffer createBuffer(float[] vertexData) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
        buffer.position(0);
        return buffer;
    }
}
