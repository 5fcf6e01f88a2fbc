package holder;

/** Two values, in the order a factory builds from them. */
public final class PairHolder {

    public final Object first;

    public final Object second;

    public PairHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
