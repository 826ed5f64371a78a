package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class CustomTagController {

    private Map _viewAnnotationsMap = new HashMap();
    private Map _customViews = new HashMap();
    private Map _customTags = new HashMap();
    private Class _unregisteredCustomTagView;
    private Object _unregisteredCustomTagExtraData;

    /**
     * These are loaded by name on first use and cached for all instances; there is no locking, so
     * loading may happen more than once.
     */
    static Class labelBlockViewClass, labelInlineViewClass, labelEmptyViewClass;

    /**
     * This will register a custom block tag with a specified icon and label.  This can be used for
     * new paragraph tags and other unsupported html block tags.
     *
     * @param name       The name of the tag
     * @param startIcon  The icon to be displayed on the start tag
     * @param startLabel The label of the start tag
     * @param endIcon    The icon to be displayed on the end tag
     * @param endLabel   The label of the end tag
     * @param listener   view click listener
     */
    public void registerCustomBlockTag(String name, Icon startIcon, String startLabel, Icon endIcon, String endLabel, ViewClickListener listener) {
        // The order is fixed: start icon, start label, end icon, end label, listener, then the
        // tag.
        Object[] extraData = { startIcon, startLabel, endIcon, endLabel, listener, ETag.getETag(name, true, false) };
        addCustomView(name, 1,
                labelBlockViewClass == null ? (labelBlockViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.LabelBlockView")) : labelBlockViewClass,
                extraData);
    }

    /**
     * This will register a custom inline tag with a specified icon and label.  This can be used for
     * unsupported html inline tags.
     *
     * @param name       The name of the tag
     * @param startIcon  The icon to be displayed on the start tag
     * @param startLabel The label of the start tag
     * @param endIcon    The icon to be displayed on the end tag
     * @param endLabel   The label of the end tag
     * @param listener   view click listener
     */
    public void registerCustomInlineTag(String name, Icon startIcon, String startLabel, Icon endIcon, String endLabel, ViewClickListener listener) {
        Object[] extraData = { startIcon, startLabel, endIcon, endLabel, listener, ETag.getETag(name, false, false) };
        addCustomView(name, 0,
                labelInlineViewClass == null ? (labelInlineViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.LabelInlineView")) : labelInlineViewClass,
                extraData);
    }

    /**
     * This will register a custom empty tag with a specified icon and label.  This can be used for
     * unsupported html empty tags.
     *
     * @param name  The name of the tag
     * @param icon  The icon to be displayed on the tag
     * @param label The label of the tag
     * @param listener   view click listener
     */
    public void registerCustomEmptyTag(String name, Icon icon, String label, ViewClickListener listener) {
        // Empty tags have no end marker, so the end icon and end label are null.
        Object[] data = { icon, label, null, null, listener, ETag.getETag(name, false, true) };
        addCustomView(name, 2,
                labelEmptyViewClass == null ? (labelEmptyViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.LabelEmptyView")) : labelEmptyViewClass,
                data);
    }

    /**
     * This will register a class to a custom tag block element that
     * is not supported in EditLive!.
     *
     * @param tagName   the tag to display the element for
     * @param viewClass the class to use for the tag
     */
    public void registerCustomBlockView(String tagName, Class viewClass, Object extraData) {
        addCustomView(tagName, 1, viewClass, extraData);
    }

    /**
     * This will register a class to a custom tag inline element that
     * is not supported in EditLive!.
     *
     * @param tagName   the tag to display the element for
     * @param viewClass the class to use for the tag
     */
    public void registerCustomInlineView(String tagName, Class viewClass, Object extraData) {
        addCustomView(tagName, 0, viewClass, extraData);
    }

    /**
     * This will register a class to a custom tag empty element that
     * is not supported in EditLive!.
     *
     * @param tagName   the tag to display the element for
     * @param viewClass the class to use for the tag
     */
    public void registerCustomEmptyView(String tagName, Class viewClass, Object extraData) {
        addCustomView(tagName, 2, viewClass, extraData);
    }

    /**
     * This will associate a collapsed view with a custom view for a tag.
     *
     * @param tag The tag name you want to associate a given collapsed view to
     * @param viewName The view class to use for the tag
     * @param extraData extra data passed to the view
     */
    public void registerCustomCollapsedView(String tag, Class viewName, Object extraData) {
        // Collapsed views are keyed the same way as empty tags, so the two can replace each
        // other's entry for the same name.
        addCustomView(tag, 3, viewName, extraData);
    }

    /**
     * This method is used to set a class that implements the CustomTagView
     * interface.  This class will be used if a custom tag is found, but
     * no class has been registered for it.
     *
     * @param viewClass    a class that implements the CustomTagView interface
     * @param extraData    extra data passed to the view
     */
    public void setUnregisteredCustomTagView(Class viewClass, Object extraData) {
        _unregisteredCustomTagView = viewClass;
        _unregisteredCustomTagExtraData = extraData;
    }

    public Class getUnregisteredCustomTagView() {
        return _unregisteredCustomTagView;
    }

    public Object getUnregisteredCustomTagExtraData() {
        return _unregisteredCustomTagExtraData;
    }

    /**
     * Registers a view annotation of class <i>clazz</i> for the tag <i>tagName</i>.
     *
     * @param tagName tag name
     * @param clazz custom view class
     * @param extraData extra view annotation data
     */
    public void registerViewAnnotation(String tagName, Class clazz, Object extraData) {
        CustomTagData annotationData = new CustomTagData(tagName, 0, clazz, extraData);
        // Annotations build up in a list per tag, unlike custom views, where the latest
        // registration replaces the earlier one.
        MapUtils.addToMapList(tagName, annotationData, _viewAnnotationsMap);
    }

    /** returns view annotations (list of CustomTagData instances) for specified tag */
    public List getViewAnnotationsForTag(String tag) {
        // Returns null when nothing has been registered for the tag.
        return (List) _viewAnnotationsMap.get(tag);
    }

    /**
     * Returns a Map of Custom Views. The Map key is the ETag of the custom tag and the
     * Map value is the CustomTagData describing its view.
     *
     * @return a Map containing all the custom views.
     */
    public Map getCustomViews() {
        // The live map is returned, not a copy.
        return _customViews;
    }

    public Map getCustomTags() {
        return _customTags;
    }

    // tag types: 0 inline, 1 block, 2 empty, 3 collapsed
    public void addCustomView(String name, int tagType, Class viewClass, Object extraData) {
        // A second registration for the same name and kind replaces the earlier one.
        getCustomViews().put(ETag.getETag(name, tagType == 1, tagType == 2 || tagType == 3), new CustomTagData(name, tagType, viewClass, extraData));
    }

    public void clear() {
        _viewAnnotationsMap.clear();
        // The default view for unregistered tags is kept across clear.
        _customTags.clear();
        _customViews.clear();

    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an error, so registration fails hard.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
