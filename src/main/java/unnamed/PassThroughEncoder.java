/*
 * Encodes by passing the whole input to CryptoUtils.encodeBytes and returning what it gives back.
 */
package unnamed;

public final class PassThroughEncoder extends ByteEncoder {
    public PassThroughEncoder() {
    }

    public PassThroughEncoder(ByteEncoder enc) {
        super(enc);
    }

    @Override
    public final byte[] encode(byte[] enc) {
        return CryptoUtils.encodeBytes(enc);
    }
}
