package unnamed;

/**
 * One step over a shared BitsliceState; each Bitslice class implements the step it names.
 */
interface BlockTransform {

    default void apply(byte[] in, byte[] out) {
    }

    default void permute(byte[] input, byte[] output) {
    }

    default void transform(byte[] input, byte[] output) {
    }
}
