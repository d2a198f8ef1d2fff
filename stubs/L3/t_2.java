package L3;

/**
 * 替身：代替压缩后的Gson里的long序列化策略（LongSerializationPolicy），名字保持压缩后的名字。
 */
public enum t_2 {
    DEFAULT
}
