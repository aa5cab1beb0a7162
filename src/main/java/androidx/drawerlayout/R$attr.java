package androidx.drawerlayout;

/**
 * Resource id for the drawer layout style attribute; it must match the packaged resources.
 */
public final class R$attr {
    public static final int drawerLayoutStyle = 2130903405;
}
