package L3;

import N3.f;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 替身：代替压缩后的Gson（com.google.gson.Gson），名字保持压缩后的名字，解析交给Gson。
 */
public final class k_2 {
    private final Gson gson;

    public k_2(f excluder, g_2 fieldNaming, Map<Type, Object> instanceCreators,
               t_2 longPolicy, List<TypeAdapterFactory> factories) {
        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.valueOf(fieldNaming.name()))
                .setLongSerializationPolicy(LongSerializationPolicy.valueOf(longPolicy.name()));
        for (Map.Entry<Type, Object> creator : instanceCreators.entrySet()) {
            builder.registerTypeAdapter(creator.getKey(), creator.getValue());
        }
        for (TypeAdapterFactory factory : factories) {
            builder.registerTypeAdapterFactory(factory);
        }
        gson = builder.create();
    }

    /**
     * 即 fromJson
     */
    public <T> T a(Class<T> classOfT, String json) {
        return gson.fromJson(json, classOfT);
    }
}
