package androidx.core;
public final class R {
    public static final class anim extends privero.app.R.anim { }
    public static final class animator extends privero.app.R.animator { }
    public static final class attr extends privero.app.R.attr { }
    public static final class bool extends privero.app.R.bool { }
    public static final class color extends privero.app.R.color { }
    public static final class dimen extends privero.app.R.dimen { }
    public static final class drawable extends privero.app.R.drawable { }
    public static final class id extends privero.app.R.id { }
    public static final class integer extends privero.app.R.integer { }
    public static final class interpolator extends privero.app.R.interpolator { }
    public static final class layout extends privero.app.R.layout { }
    public static final class plurals extends privero.app.R.plurals { }
    public static final class raw extends privero.app.R.raw { }
    public static final class string extends privero.app.R.string { }
    public static final class style extends privero.app.R.style { }
    public static final class xml extends privero.app.R.xml { }
    public static final class styleable extends privero.app.R.styleable { }
}
