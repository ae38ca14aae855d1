// Stand-in for the MaterialNavigationDrawer library's account listener (not served by any registry).
package it.neokree.materialnavigationdrawer.elements.listeners;

import it.neokree.materialnavigationdrawer.elements.MaterialAccount;

public interface MaterialAccountListener {

    /** Called when the drawer's account header is tapped. */
    void onAccountOpening(MaterialAccount account);

    void onChangeAccount(MaterialAccount newAccount);
}
