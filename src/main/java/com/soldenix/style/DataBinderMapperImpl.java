/*
 * Data binding mapper for a module that declares no binding layouts of its own. Every lookup
 * returns null or 0, and all resolution is left to the base adapters mapper listed as a
 * dependency.
 */
package com.soldenix.style;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so no layout id maps to a binding here.
   */
  private static final SparseIntArray sLayoutIds = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> newList = new ArrayList<DataBinderMapper>(1);
    // The data binding library consults the mappers returned here for layouts that this mapper
    // does not know.
    newList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return newList;
  }
}
