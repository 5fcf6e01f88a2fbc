package t2;

/** A country of the picker's list; a is its name code, such as "us". */
public final class a_2 {

    public final String a;

    public a_2(String a) {
        this.a = a;
    }
}
