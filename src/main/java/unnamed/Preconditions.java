package unnamed;

/**
 * 用来检测程序中的各种参数，检测函数的前提条件。
 *
 */
public final class Preconditions {

    /**
     * 要求表达式结果为 true。
     * 如果表达式为 false，则抛出 {@link IllegalArgumentException}。
     *
     * @param expression    Boolean 类型
     * @param errorMessage  错误信息
     *
     * @throws IllegalArgumentException expression为false.
     */
    public static void checkArgument(final boolean expression,
                                     final String errorMessage) {
        if (!expression) {
            // The message is passed through as given, so a null errorMessage gives an exception
            // with a null message.
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * 检查引用参数为非null，若参数不为null则返回。
     * 如果参数为 null，则抛出 {@link NullPointerException}。
     *
     * @param reference     待测试的引用
     *
     * @return                  已经测试为非Null的引用
     *
     * @throws NullPointerException 如果参数为null.
     */
    public static <T> T requireNonNull(final T reference) {
        // Returns the same reference, so the check can wrap an assignment, e.g. this.x =
        // requireNonNull(x).
        if (reference == null) {
            // Thrown without a message. Use requireNonNullWithMessage when the caller needs
            // context in the exception.
            throw new NullPointerException();
        }

        return reference;
    }

    /**
     * 检查引用参数为非null，若参数不为null则返回。
     * 如果参数为 null，则抛出带错误消息的 {@link NullPointerException}。
     *
     * @param reference     待测试的引用.
     * @param errorMessage  错误消息.
     *
     * @return                  已经测试为非Null的引用
     *
     * @throws NullPointerException 如果参数为null.
     */
    public static <T> T requireNonNullWithMessage(final T reference,
                                                  final String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }

        return reference;
    }

    /**
     * 如果表达式为false，抛出 {@link IllegalStateException}
     * @param expression   boolean type
     * @param errorMessage 错误信息
     */
    public static void checkState(final boolean expression,
                                  final String errorMessage) {
        // Same test as checkArgument, but it throws IllegalStateException, for conditions on
        // object state rather than on a parameter.
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
