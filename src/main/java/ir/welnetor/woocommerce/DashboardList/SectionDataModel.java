/*
 * Holds a dashboard section's title and its items, both fixed at construction; the list is raw, so
 * callers cast the items to their own type.
 */
package ir.welnetor.woocommerce.DashboardList;

import java.util.List;

/**
 * One titled section of the dashboard list and its items.
 */
public class SectionDataModel {

    private final String headerTitle;
    private final List allItemsInSection;

    public SectionDataModel(String headerTitle, List allItemsInSection) {
        this.headerTitle = headerTitle;
        this.allItemsInSection = allItemsInSection;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public List getAllItemsInSection() {
        return allItemsInSection;
    }
}
