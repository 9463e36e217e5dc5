package ast.android.streamworksmobile.activity;

import android.view.View;

/**
 * Objects of this type should implement a horizontal scrolling mechnism with two MenuButtons at
 * the footer.
 */
public interface HasMoreViews
{
    /**
     * This method is referenced in the layout.xml at the onClick-attribute of the right-arrow at
     * the footer.
     * It will be called whenever the user clicks on the right-arrow.
     * @param view The right-arrow.
     */
    void showNextView(View view);

    /**
     * This method is referenced in the layout.xml at the onClick-attribute of the left-arrow at
     * the footer.
     * It will be called whenever the user clicks on the left-arrow.
     * @param view The left-arrow.
     */
    void showPrevView(View view);
}
