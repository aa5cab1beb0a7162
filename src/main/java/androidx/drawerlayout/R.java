package androidx.drawerlayout;

public final class R {

    /**
     * Resource id for the drawer layout style attribute; it must match the packaged resources.
     */
    public static final class attr {
        public static final int drawerLayoutStyle = 0x7f01016d; // aapt (v1) requires attr to be resource type 0x01, so attr ids keep their entry numbers under type 0x01 (was 0x03).
    }

    /**
     * Default drawer elevation, read by DrawerLayout when the theme gives none.
     */
    public static final class dimen {
        public static final int def_drawer_elevation = 0x7f09012b;
    }

    public static final class styleable {
        /**
         * Index into the DrawerLayout array below, so elevation is read from slot 0.
         */
        public static final int DrawerLayout_elevation = 0;
        public static final int[] DrawerLayout = new int[]{0x7f010177};  // aapt (v1) requires attr to be resource type 0x01, so attr ids keep their entry numbers under type 0x01 (was 0x03).
    }
}
