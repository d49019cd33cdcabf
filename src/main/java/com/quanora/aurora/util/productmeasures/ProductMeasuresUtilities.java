/*
 * Picks from a product's measures the first one that is for the given measurement type and is
 * flagged SI, default and active. It returns null if no measure matches.
 */
package com.quanora.aurora.util.productmeasures;

import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;

import java.util.ArrayList;
import java.util.List;

public class ProductMeasuresUtilities {

    private ProductMeasuresUtilities() {
    }

    public static ProductMeasures defaultSiProductMeasure(Products product, MeasurementTypes measurementType) {
        // The scan is over a copy of the collection in its iteration order, so when several
        // measures qualify, that order decides which one is returned.
        List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(product.getProductMeasuresCollection());
        ProductMeasures matchProductMeasure = null;

        for (ProductMeasures productMeasure : productMeasures) {
            // Compares the ids with intValue so the numeric values are compared, not object
            // references.
            if (productMeasure.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                    && productMeasure.isSi() && productMeasure.isDefaultValue() && productMeasure.isActive()) {
                matchProductMeasure = productMeasure;
                break;
            }
        }
        return matchProductMeasure;
    }
}
