package ast.android.streamworksmobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import ast.android.streamworksmobile.R;

/**
 * Holds two property tables. Every tableNum argument picks table 1 or 2, and any other value
 * changes nothing.
 */
public abstract class IncidentViewWithPropertiesActivity extends StatusViewActivity
{
    private TableLayout tableProperties1;
    private TableLayout tableProperties2;
    private View tempView;
    private TextView textPropName;
    private TextView textValue;
    private CheckBox chbValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tables must be in the layout set by a subclass before this runs. If an id is
        // missing, the later add and remove calls fail on null.
        tableProperties1 = (TableLayout) findViewById(R.id.table_properties);
        tableProperties2 = (TableLayout) findViewById(R.id.table_properties2);
    }

    /**
     * This Method is providing an opportunity to add a new table row which is horizontal scrollable.
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     * @param jobPropertyValue - an optional string value which will be displayed right from the property name
     */
    protected void addNewTableRow(int tableNum, LayoutInflater inflater, String jobPropertyName, String jobPropertyValue)
    {
        // Each row is inflated with no parent and only attached by addView further down. The
        // layout params of the root are therefore not used.
        tempView = inflater.inflate(R.layout.properties_table_row_textvalue, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_jobprop_name);
        textPropName.setText(jobPropertyName);
        textValue = (TextView) tempView.findViewById(R.id.text_jobprop_value);
        // A null value is passed to setText, and the row keeps only the property name.
        textValue.setText(jobPropertyValue);

        // Each row is followed by a divider in the same table. For any other tableNum the inflated
        // row is dropped.
        if (tableNum == 1)
        {
            tableProperties1.addView(tempView);
            addNewTableSmallDevider(1, inflater);
        }
        else if (tableNum == 2)
        {
            tableProperties2.addView(tempView);
            addNewTableSmallDevider(2, inflater);
        }
    }

    /**
     * This method is providing an opportunity to add a new table row with a checkbox which is horizontal scrollable.
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     * @param jobPropertyValue - an optional boolean value which will be displayed by checking / unchecking the checkbox on the right from the property name
     */
    protected void addNewTableRow(int tableNum, LayoutInflater inflater, String jobPropertyName, Boolean jobPropertyValue)
    {
        tempView = inflater.inflate(R.layout.properties_table_row_boolvalue, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_jobprop_name);
        textPropName.setText(jobPropertyName);

        chbValue = (CheckBox) tempView.findViewById(R.id.chckbox_jobprop_value);
        // A null value leaves the checkbox at the default from the layout, so it does not mean
        // unchecked.
        if (jobPropertyValue != null)
        {
            chbValue.setChecked(jobPropertyValue);
        }

        if (tableNum == 1)
        {
            tableProperties1.addView(tempView);
            addNewTableSmallDevider(1, inflater);
        }
        else if (tableNum == 2)
        {
            tableProperties2.addView(tempView);
            addNewTableSmallDevider(2, inflater);
        }
    }

    /**
     * This method is providing an opportunity to add a new table row which is horizontal scrollable and displays a bigger header with property name only
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     */
    protected void addNewTableRow(int tableNum, LayoutInflater inflater, String jobPropertyName)
    {
        // A section header row. It also gets a divider after it, like the value rows.
        tempView = inflater.inflate(R.layout.properties_table_row_section_devider, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_devider);
        textPropName.setText(jobPropertyName);

        if (tableNum == 1)
        {
            tableProperties1.addView(tempView);
            addNewTableSmallDevider(1, inflater);
        }
        else if (tableNum == 2)
        {
            tableProperties2.addView(tempView);
            addNewTableSmallDevider(2, inflater);
        }
    }

    /**
     * This Method will remove the complete content of the table
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     */
    protected void removeAllRows(int tableNum)
    {
        if (tableNum == 1)
        {
            // Clears the children without requesting a new layout. Any refresh is left to a later
            // layout pass.
            tableProperties1.removeAllViewsInLayout();
        }
        else if (tableNum == 2)
        {
            tableProperties2.removeAllViewsInLayout();
        }
    }

    /**
     * This Method will add a small devider view between the table rows. If you wanna replace the view how it looks like
     * open the layout at layout/table_row_devider.xml and do what you want
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     * @param inflater - please provide a layout inflater object to provide
     */
    private void addNewTableSmallDevider(int tableNum, LayoutInflater inflater)
    {
        tempView = inflater.inflate(R.layout.table_row_devider, null, true);
        if (tableNum == 1)
        {
            tableProperties1.addView(tempView);
        }
        else if (tableNum == 2)
        {
            tableProperties2.addView(tempView);
        }
    }

    /**
     * This method is providing an opportunity to add a new table row which displays a normal text from left to right. The text
     * must be an an DIFFERENT view than the default header. If the text is too long then the text area will become horizontal scrollable
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     * @param inflater - please provide a layout inflater object to provide
     * @param text -  a string which will be displayed as plain text
     */
    protected void addNewText(int tableNum, LayoutInflater inflater, String text)
    {
        // Unlike the row methods, plain text is added with no divider after it.
        tempView = inflater.inflate(R.layout.properties_table_row_textonly, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_table_row_text);
        textPropName.setText(text);

        if (tableNum == 1)
        {
            tableProperties1.addView(tempView);
        }
        else if (tableNum == 2)
        {
            tableProperties2.addView(tempView);
        }
    }

    /**
     * This Method will allow all columns of the given table to shrink so that they fit into the screen width
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     */
    protected void shrinkColums(int tableNum)
    {
        if (tableNum == 1)
        {
            // This only sets a flag on the table, which stays on for every row added later.
            tableProperties1.setShrinkAllColumns(true);
        }
        else if (tableNum == 2)
        {
            tableProperties2.setShrinkAllColumns(true);
        }
    }

    /**
     * This Method will destributed the whole screen width to the existing components in the given table row equaly
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param tableNum - please provide the number of the table which shall be filled with the new row - 1 or 2 for now are valid values
     */
    protected void stretchAllColums(int tableNum)
    {
        if (tableNum == 1)
        {
            tableProperties1.setStretchAllColumns(true);
        }
        else if (tableNum == 2)
        {
            tableProperties2.setStretchAllColumns(true);
        }
    }
}
