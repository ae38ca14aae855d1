// Stand-in for the MaterialNavigationDrawer library's section listener (not served by any registry).
package it.neokree.materialnavigationdrawer.elements.listeners;

import it.neokree.materialnavigationdrawer.elements.MaterialSection;

public interface MaterialSectionListener {

    /** Called when the section's row in the drawer is clicked. */
    void onClick(MaterialSection section);
}
