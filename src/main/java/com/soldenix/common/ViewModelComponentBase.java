package com.soldenix.common;

/**
 * Contract for the ViewModel component that supplies the ViewModel provider map.
 */
public abstract class ViewModelComponentBase implements uj.e_2, yj.d_2.b_2, bk.a_2 {
}
