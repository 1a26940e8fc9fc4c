package com.lorretor.android.poweradapter.setter;

import android.os.Bundle;

/**
 * A pager fragment that puts its object into the arguments and sets them itself.
 */
public interface IPowerFragmentSetter<OBJECT_CLASS> {
    /**
     * arguments is the Bundle to write object into for the fragment.
     */
    void setFragmentArguments(Bundle arguments, OBJECT_CLASS object);
}
