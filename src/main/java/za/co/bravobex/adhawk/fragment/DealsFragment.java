package za.co.bravobex.adhawk.fragment;

import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored coupons that have not been redeemed, in the same list as the favourites.
 */
public class DealsFragment extends FavoritesFragment {

    @Override
    protected List<Media> listCoupons(RevelDAO db) {
        List<String> redeemed = db.getRedeemedCoupons();
        List<Media> deals = new ArrayList<>();
        for (Media m : db.getCoupons()) {
            if (m.isCoupon() && !redeemed.contains(m.getRevelId())) {
                deals.add(m);
            }
        }
        return deals;
    }
}
