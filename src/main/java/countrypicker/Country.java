package countrypicker;

/** A country of the picker's list; nameCode is its name code, such as "us". */
public final class Country {

    public final String nameCode;

    public Country(String nameCode) {
        this.nameCode = nameCode;
    }
}
