/*
 * One Gson for every JSON the view exchanges with the engine. Classes may register how a type is
 * written (put with a TAW); reading that type stays Gson's own.
 */
package com.dorvador.ofdview.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GsonUtil {

    private static final List<TAW<?>> WRITERS = new ArrayList<>();
    private static Gson gson = new Gson();

    /**
     * Writes a value of type T in a form of its own. T is read from the subclass's type argument,
     * so a TAW must be created as an anonymous subclass with a concrete T.
     */
    public abstract static class TAW<T> {
        public abstract void write(JsonWriter jsonWriter, T value) throws IOException;

        Class<?> rawType() {
            Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return TypeToken.get(t).getRawType();
        }
    }

    public static synchronized void put(TAW<?> writer) {
        WRITERS.add(writer);
        GsonBuilder builder = new GsonBuilder();
        for (TAW<?> w : WRITERS) {
            builder.registerTypeAdapterFactory(factory(w));
        }
        gson = builder.create();
    }

    private static <W> TypeAdapterFactory factory(final TAW<W> writer) {
        final Class<?> raw = writer.rawType();
        return new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson g, TypeToken<T> type) {
                if (!raw.isAssignableFrom(type.getRawType())) {
                    return null;
                }
                final TypeAdapter<T> delegate = g.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        if (value == null) {
                            out.nullValue();
                        } else {
                            writer.write(out, (W) value);
                        }
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        return delegate.read(in);
                    }
                };
            }
        };
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** A JSON array read as an array type and handed back as a changeable list. */
    public static <T> List<T> toArrayList(String json, Class<T[]> cls) {
        T[] array = gson.fromJson(json, cls);
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(String json, Class<T> cls) {
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static Map<String, Object> toMaps(String json) {
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
