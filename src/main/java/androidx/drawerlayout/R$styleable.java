package androidx.drawerlayout;

public final class R$styleable {
    /**
     * Index into the DrawerLayout array below, so elevation is read from slot 0.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] DrawerLayout = new int[]{2130903415};
}
