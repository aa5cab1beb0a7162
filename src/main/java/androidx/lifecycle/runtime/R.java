package androidx.lifecycle.runtime;

public final class R {

    public static final class id {
        /**
         * Resource id constant; it must match the packaged resource of the same name.
         */
        public static final int view_tree_lifecycle_owner = 2131231330;
    }
}
