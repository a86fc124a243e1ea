// Stands in for GeoTools: gives the default filter factory.
package org.geotools.factory;

import org.geotools.api.filter.FilterFactory;
import org.geotools.filter.FilterFactoryImpl;

public final class CommonFactoryFinder {
    private static final FilterFactory FILTER_FACTORY = new FilterFactoryImpl();

    private CommonFactoryFinder() {}

    public static FilterFactory getFilterFactory() {
        return FILTER_FACTORY;
    }
}
