/*
 * What the data-binding compiler generates for the app (it is not run here): the merged mapper
 * that DataBindingUtil uses, made of the module mapper com.dralelia.DataBinderMapperImpl.
 */
package androidx.databinding;

/**
 * The app's merged mapper: the module mapper of com.dralelia and, through it, the mappers it
 * depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dralelia.DataBinderMapperImpl());
  }
}
