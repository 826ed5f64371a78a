/*
 * Picks the Swing text View used to render each element of an HTML document. create first chooses
 * a view, then attaches a ViewAnnotationManager when the view is annotatable and the custom tag
 * controller lists annotations for the element's name. createView tries views registered with that
 * controller first, matched by tag or, for inline content elements, by attribute key. Next it maps
 * known tags to the editor's own views by identity comparison, and finally it falls back to the
 * standard HTMLFactory. Registered view classes are instantiated by reflection in
 * createCustomView.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.AView;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.BodyBlockView;
import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.views.DivView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.HRView;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.MathMLView;
import com.lorvoria.editlive.java2.editor.views.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.views.forms.LorvoriaFormView;
import com.lorvoria.editlive.java2.editor.views.list.EListView;
import com.lorvoria.editlive.java2.editor.views.table.CaptionView;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Factory which creates Views to render HTML content with
 * the Lorvoria views (ETableView, DivView and EListView etc).
 * Also Document Base only View Factory such as HiddenView for Hidden Tags etc.
 *
 * Custom views registered with the CustomTagController are tried first.
 *
 * ViewAnnotations registered with the CustomTagController are added to
 * annotatable views as they are constructed.
 */
public class LorvoriaViewFactory extends HTMLEditorKit.HTMLFactory {

	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.LorvoriaViewFactory");

	private EditorCommandHandler _edCommand;

	public LorvoriaViewFactory(EditorCommandHandler edCommand) {
		_edCommand = edCommand;
	}

	public View create(Element element){
        View view = createView(element);
        addViewAnnotationManagerIfRequired(view, element);
        return view;
    }

    /**
     * Annotations are looked up by element name; a null list means none, and each annotatable view
     * gets its own manager.
     */
    private void addViewAnnotationManagerIfRequired(View view, Element element) {
        if (view instanceof AnnotatableView) {
            List viewAnnotationsForTag = _edCommand.getCustomTagController().getViewAnnotationsForTag(element.getName());
            if (viewAnnotationsForTag != null) {
                ViewAnnotationManager viewAnnotationManager = new ViewAnnotationManager(viewAnnotationsForTag);
                ((AnnotatableView)view).setViewAnnotationManager(viewAnnotationManager);
            }
        }
    }


    private View createView(Element element){
		// A null tag skips every branch below and goes straight to the standard factory.
		Object elName = ElementUtils.getTag(element);
        CustomTagController customTagController = _edCommand.getCustomTagController();

		// check if custom tag first
		if(elName != null) {
			Map customViews = customTagController.getCustomViews();
			// An empty registry skips the custom lookup but still reaches the built-in mapping.
			if (customViews.size() > 0) {
				CustomTagData data = (CustomTagData)customViews.get(elName);

                // if type 0 check if it is an inline and that it has an attribute.
                if ( data == null && elName instanceof HTML.Tag && ((HTML.Tag)elName).isBlock() == false) {
                    for(Iterator i = customViews.keySet().iterator(); i.hasNext();) {

                        Object next = i.next();
                        CustomTagData ctd = (CustomTagData)customViews.get(next);
                        if (ctd.getType() == 0 && ctd.getViewClass() != null) {
                            Object attr = element.getAttributes().getAttribute(next);
                            if (attr != null && ElementUtils.getTag(element) == HTML.Tag.CONTENT) {
                                data = ctd;
                                break;
                            }
                        }
                    }
				}

                // unknown tags never use a registered custom view
                if (data != null && ElementUtils.isUnknownCustomTag(element)) {
                    data = null;
                }

				if(data != null && data.getViewClass() != null) {
					Class viewClass = null;
					Object extraData = data.getExtraData();
					try {
						viewClass = data.getViewClass();
						View customView = createCustomView(element, viewClass, extraData);
						// A null result (class is not a View or construction failed) falls through
						// to the built-in mapping, as does a thrown exception after it is logged.
						if (customView != null) {
							return customView;
						}
					} catch (Exception e) {
						log.error("Failed to create custom view.", e);
					}
				}
			}

			// From here tags are compared by identity with the HTML.Tag and ETag constants.
			ThreadPool threadPool = _edCommand.getThreadPool();
			XMLConfig config = _edCommand.getConfig();
			if(elName == HTML.Tag.BODY)
				return new com.lorvoria.editlive.java2.editor.views.BodyBlockView(element, threadPool);
			if(elName == HTML.Tag.IMG)
			{
                // Unknown custom tags reach this branch; the controller's unregistered-tag view is
                // tried first and CustomTagView is used when it is absent or yields null.
                if (ElementUtils.isUnknownCustomTag(element)) {
                    if (customTagController.getUnregisteredCustomTagView() != null) {
                        View customView = null;
                        try {
                            customView = createCustomView(element, customTagController.getUnregisteredCustomTagView(), customTagController.getUnregisteredCustomTagExtraData());
                        }
                        catch (Exception e)
                        {
                            log.error("Failed to create custom view for unregistered tags.", e);
                        }

                        if (customView != null) {
                            return customView;
                        }
                    }
                    return new CustomTagView(_edCommand, element);
                }
                else {
    				boolean	resize = true;
    				// Inline resizing is on unless the setting is "true" in any case.
    				if (config.getItem("wysiwygEditor.disableInlineImageResizing").equalsIgnoreCase("true"))
    					resize = false;
    				return new LorvoriaImageView(threadPool, element, resize);
                }
			}
			if (elName.toString().equalsIgnoreCase("eljcustomtag")) {
				return new HiddenView( element );
			}
			if(elName == HTML.Tag.CONTENT || elName == ETag.TRACK_CHANGES_MARKER){
				return new AView(element, threadPool);
			}
			if(elName == HTML.Tag.LI || elName == HTML.Tag.CENTER || 
                    elName == HTML.Tag.DL || elName == HTML.Tag.DD ||
					elName == HTML.Tag.BLOCKQUOTE || elName == HTML.Tag.PRE || elName == HTML.Tag.FORM){
				return new EBlockView(element, View.Y_AXIS, threadPool);
			}
			if( elName == HTML.Tag.DIV) {
				return new DivView( element, View.Y_AXIS, threadPool );
			}
			// Implied tags can be things like <pre><b>....</b></pre>
			if(elName == HTML.Tag.IMPLIED) {
				// Implied paragraphs with white-space pre use the standard view. Those with
				// exactly two children, the first named "eljcustomtag", are hidden, and the rest
				// get paragraph views.
				String ws = (String )element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
				if( ws != null && ws.equals("pre") ) {
					return super.create(element);	
				}
				else {
					if ( element.getElementCount() == 2 && element.getElement(0).getName().equals("eljcustomtag") ){
						return (View)new HiddenView( element );
					}
					return new EParagraphView(element, threadPool);
				}
			}
			if (elName == HTML.Tag.P || elName == HTML.Tag.H1 ||
					elName == HTML.Tag.H2 || elName == HTML.Tag.H3 ||
					elName == HTML.Tag.H4 || elName == HTML.Tag.H5 ||
					elName == HTML.Tag.H6 || elName == HTML.Tag.DT ||
					elName == HTML.Tag.ADDRESS)
				return new EParagraphView(element, threadPool);
			if (elName == HTML.Tag.TABLE)
				return new ETableView(_edCommand, element, View.Y_AXIS);
			if (elName == HTML.Tag.TR)
				return new ERowView(threadPool, element, View.X_AXIS);
			if (ElementUtils.isATableCell((HTML.Tag)elName)) {
				return new ECellView(_edCommand, element, View.Y_AXIS);
			}
			if (elName == HTML.Tag.CAPTION)
				return new CaptionView( element, threadPool );
			if (elName == HTML.Tag.HR) {
				return new HRView(element);
			}
			if (elName == HTML.Tag.OL || elName == HTML.Tag.UL)
		        return new EListView(_edCommand, element);
			if (elName == ETag.MATHML)			
				return new MathMLView(element, _edCommand, threadPool, config);
			if (elName == HTML.Tag.MAP || elName == HTML.Tag.AREA)
			{
				// hide the <map> and <area> tags
				return new HiddenView(element);
			}
			if (elName == HTML.Tag.INPUT || elName == HTML.Tag.SELECT
				|| elName == HTML.Tag.TEXTAREA)
			{
				// Check for an image button.
				if (elName == HTML.Tag.INPUT)
				{
					AttributeSet attr = element.getAttributes();
					String type = (String)attr.getAttribute(HTML.Attribute.TYPE);
					if ("image".equalsIgnoreCase(type))
					{
						return new LorvoriaImageView(threadPool, element, true);
					}
				}
				return new LorvoriaFormView(element);
			}
		}
		// Reached for null tags and any tag not mapped above.
		return super.create(element);
	}

	// Creates a custom view, or returns null if the class is not a View or cannot be instantiated.
	// Throws if the class has neither an (Element, Object) nor an (Element) constructor.
	private View createCustomView(Element element, Class viewClass, Object extraData) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Returns null without constructing anything when the class is not a View. getConstructor
		// finds only public constructors, and a failure in the first constructor's call is logged
		// here and yields null.
		View customView = null;
		// prefer the constructor taking an Element and the extra data, fall back to one taking just an Element
		if (View.class.isAssignableFrom(viewClass)) {
			try {
				Constructor construct = viewClass.getConstructor(new Class[]{Element.class, Object.class});
				if (construct != null)
				{
					Object obj = construct.newInstance(new Object[]{element, extraData});
					customView = (View)obj;
				}
			} catch (NoSuchMethodException e) {
				// Exceptions from this fallback are not caught here; they propagate to createView,
				// which logs them.
				Constructor construct = viewClass.getConstructor(new Class[]{Element.class });
				if (construct != null)
				{
					Object obj = construct.newInstance(new Object[]{element});
					customView = (View)obj;
				}
				else {
					log.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
				}
			} catch (Exception e) {
				log.error("Failed to create custom view.", e);
			}
		}
		return customView;
	}
}
