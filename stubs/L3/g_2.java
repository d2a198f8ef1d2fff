package L3;

/**
 * 替身：代替压缩后的Gson里的字段命名策略（FieldNamingPolicy），名字保持压缩后的名字。
 */
public enum g_2 {
    IDENTITY
}
