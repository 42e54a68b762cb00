/*
 * Binds BaseDaoImpl to SellerPojo and passes the database helper up; all behaviour is inherited.
 */
package unnamed;

import com.belleno.sqlite.dbclass.DatabaseHelper;
import com.lz.sqlite.pojo.SellerPojo;

/**
 * Keeps the logged-in seller.
 */
public class SellerDao extends BaseDaoImpl<SellerPojo> {

	public SellerDao(DatabaseHelper dbHelper) {
		super(dbHelper);
	}
}
