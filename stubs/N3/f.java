package N3;

/**
 * 替身：代替压缩后的Gson里的排除设置（Excluder），名字保持压缩后的名字。
 */
public final class f {
    /**
     * 默认排除设置
     */
    public static final f c = new f();

    private f() {
    }
}
