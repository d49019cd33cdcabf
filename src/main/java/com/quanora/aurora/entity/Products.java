/*
 * A product model and its measure rows, used to work out the base precision for a measurement type
 * and unit. getBasePrecision takes the first active measure that matches both ids. It fills that
 * measure's unset bit size and range from defaults and passes them to PrecisionUtilities.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;

import com.quanora.xfer.precision.PrecisionUtilities;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class Products
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String productCode;
	private Float minValueReal;
	private Float maxValueReal;
	private Integer memory;
	private String versionNumber;
	/**
	 * Read only through isTotalizable(), which is true only for 1.
	 */
	private Short isTotalizable;
	/**
	 * The list is sorted by id when loaded, so when several active measures match, the one
	 * earliest in that order wins.
	 */
	@OneToMany(mappedBy = "productId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<ProductMeasures> productMeasuresCollection = new ArrayList<ProductMeasures>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	public Float getMinValueReal() { return minValueReal; }
	public void setMinValueReal(Float minValueReal) { this.minValueReal = minValueReal; }
	public Float getMaxValueReal() { return maxValueReal; }
	public void setMaxValueReal(Float maxValueReal) { this.maxValueReal = maxValueReal; }
	public Integer getMemory() { return memory; }
	public void setMemory(Integer memory) { this.memory = memory; }
	public String getVersionNumber() { return versionNumber; }
	public void setVersionNumber(String versionNumber) { this.versionNumber = versionNumber; }
	public List<ProductMeasures> getProductMeasuresCollection() { return productMeasuresCollection; }

	public boolean isTotalizable() { return isTotalizable != null && isTotalizable == 1; }

	/**
	 * Decimal places of one raw step of the active measure of this type and unit: its bit size
	 * (12 when unset) over its real range, or the product's, or 0..100.
	 */
	public int getBasePrecision(MeasurementTypes measurementType, UnitOfMeasures unitOfMeasure)
	{
		// isActive() is tested first, so inactive measures are skipped before their type and unit
		// links are read; active ones need both links set.
		for (ProductMeasures pm : productMeasuresCollection)
		{
			// Ids are compared with equals, so a null id on the passed type or unit never matches
			// and the product fallback is used.
			if (pm.isActive() && pm.getMeasurementTypeId().getId().equals(measurementType.getId())
					&& pm.getUnitOfMeasureId().getId().equals(unitOfMeasure.getId()))
			{
				int bits = pm.getSensorBitSize() == null || pm.getSensorBitSize() == 0 ? 12 : pm.getSensorBitSize();
				// Example: bits 0, measure min null, measure max 50 and product min -40 give
				// calculateBasePrecision(12, -40, 50).
				Float min = pm.getMinValueReal() != null ? pm.getMinValueReal() : minValueReal;
				Float max = pm.getMaxValueReal() != null ? pm.getMaxValueReal() : maxValueReal;
				return PrecisionUtilities.calculateBasePrecision(bits, min == null ? 0 : min, max == null ? 100 : max);
			}
		}
		// Reached when no active measure matches, an empty list included; it uses 12 bits and the
		// product range, with 0 and 100 where that range is unset.
		return PrecisionUtilities.calculateBasePrecision(12, minValueReal == null ? 0 : minValueReal,
				maxValueReal == null ? 100 : maxValueReal);
	}
}
