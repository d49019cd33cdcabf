/*
 * A JPA entity for a row of dim_product with a generated key, a product code and a memory size;
 * only the code has a setter, so the key and size are set only by loading.
 */
package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dim_product")
public class Product
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer productKey;
	private String productCode;
	private Integer memorySize;

	public Integer getProductKey() { return productKey; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	public Integer getMemorySize() { return memorySize; }
}
