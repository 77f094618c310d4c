package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it hands each layout on to the app's mapper (and, through its
 * dependencies, to the adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's mapper is the single one this class adds directly.
        addMapper(new com.dalleria.oneaccessex.DataBinderMapperImpl());
    }
}
