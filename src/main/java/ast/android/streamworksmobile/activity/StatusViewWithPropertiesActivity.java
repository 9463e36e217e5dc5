package ast.android.streamworksmobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.data.IsEntityProperty;

public abstract class StatusViewWithPropertiesActivity extends StatusViewActivity
{
    /**
     * The single table behind every helper in this class. It is null until onCreate has found
     * R.id.table_properties.
     */
    private TableLayout tableProperties;
    private View tempView;
    private TextView textPropName;
    private TextView textValue;
    private CheckBox chbValue;

    protected abstract void initPropertiesTable(final IsEntityProperty entityProperty);
    protected abstract void updatePropertiesTable(final IsEntityProperty property);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must set a layout containing R.id.table_properties before calling
        // super.onCreate. If they don't, the helpers fail on null.
        tableProperties = (TableLayout) findViewById(R.id.table_properties);
    }

    /**
     * This Method is providing an opportunity to add a new table row which is horizontal scrollable.
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     * @param jobPropertyValue - an optional string value which will be displayed right from the property name
     */
    protected void addNewTableRow(LayoutInflater inflater, String jobPropertyName, String jobPropertyValue)
    {
        tempView = inflater.inflate(R.layout.properties_table_row_textvalue, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_jobprop_name);
        textPropName.setText(jobPropertyName);
        textValue = (TextView) tempView.findViewById(R.id.text_jobprop_value);
        // A null value is passed to setText, and the row keeps only the property name.
        textValue.setText(jobPropertyValue);

        // Each value row is followed by a divider, so the table alternates row, divider, row.
        tableProperties.addView(tempView);
        addNewTableSmallDevider(inflater);
    }

    /**
     * This method is providing an opportunity to add a new table row with a checkbox which is horizontal scrollable.
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     * @param jobPropertyValue - an optional boolean value which will be displayed by checking / unchecking the checkbox on the right from the property name
     */
    protected void addNewTableRow(LayoutInflater inflater, String jobPropertyName, Boolean jobPropertyValue)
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

        tableProperties.addView(tempView);
        addNewTableSmallDevider(inflater);
    }

    /**
     * This method is providing an opportunity to add a new table row which is horizontal scrollable and displays a bigger header with property name only
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param inflater - please provide a layout inflater object to provide
     * @param jobPropertyName -  a string which will be displayed as row header
     */
    protected void addNewTableRow(LayoutInflater inflater, String jobPropertyName)
    {
        tempView = inflater.inflate(R.layout.properties_table_row_section_devider, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_devider);
        textPropName.setText(jobPropertyName);
        tableProperties.addView(tempView);

        addNewTableSmallDevider(inflater);
    }

    /**
     * This Method will remove the complete content of the table
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     */
    protected void removeAllRows()
    {
        // Clears the children without requesting a new layout, so the screen may refresh only on
        // the next layout pass.
        tableProperties.removeAllViewsInLayout();
    }

    /**
     * This Method will add a small devider view between the table rows. If you wanna replace the view how it looks like
     * open the layout at layout/table_row_devider.xml and do what you want
     *
     * @param inflater - please provide a layout inflater object to provide
     */
    private void addNewTableSmallDevider(LayoutInflater inflater)
    {
        // Inflated with no parent, then added as its own row of the table.
        tempView = inflater.inflate(R.layout.table_row_devider, null, true);
        tableProperties.addView(tempView);
    }

    /**
     * This method is providing an opportunity to add a new table row which displays a normal text from left to right. The text
     * must be an an DIFFERENT view than the default header. If the text is too long then the text area will become horizontal scrollable
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     *
     * @param inflater - please provide a layout inflater object to provide
     * @param text -  a string which will be displayed as plain text
     */
    protected void addNewText(LayoutInflater inflater, String text)
    {
        tempView = inflater.inflate(R.layout.properties_table_row_textonly, null, true);
        textPropName = (TextView) tempView.findViewById(R.id.text_table_row_text);
        textPropName.setText(text);
        // Plain text is added with no divider after it.
        tableProperties.addView(tempView);
    }

    /**
     * This Method will allow all columns of the table to shrink so that they fit into the screen width
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     */
    protected void shrinkColums()
    {
        // This flag stays on for all rows added afterwards.
        tableProperties.setShrinkAllColumns(true);
    }

    /**
     * This Method will destributed the whole screen width to the existing components in the given table row equaly
     * The tablelayout has to be create at activity_incidentview_with_properties. This method can be used from sub-classes
     */
    protected void stretchAllColums()
    {
        tableProperties.setStretchAllColumns(true);
    }
}
