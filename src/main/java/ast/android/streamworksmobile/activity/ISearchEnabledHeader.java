package ast.android.streamworksmobile.activity;

/**
 * Interfaces of this type are used to show, that the onCreate() method
 * of the objects that implement these interfaces will load a different
 * layoutxml file than the main layout xml file.
 * In case of ISearchEnabledHeader the header.xml file is used to create
 * the layout.
 */
public interface ISearchEnabledHeader
{

}
