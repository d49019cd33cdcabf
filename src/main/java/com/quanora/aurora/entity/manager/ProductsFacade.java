/*
 * Finds a product by its product code, and throws when none matches.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Products;

public class ProductsFacade extends AuroraFacade
{
	/** @throws javax.persistence.NoResultException when no product has that code */
	public Products findByProductCode(String productCode)
	{
		// getSingleResult also throws NonUniqueResultException if two products share the code.
		return getEntityManager().createQuery("SELECT p FROM Products p WHERE p.productCode = :code", Products.class)
				.setParameter("code", productCode).getSingleResult();
	}
}
