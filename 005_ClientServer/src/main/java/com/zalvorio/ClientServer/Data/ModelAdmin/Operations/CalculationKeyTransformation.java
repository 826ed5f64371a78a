package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;

/**
 * <p>Title: CalculationKeyTransformation</p>
 * <p>Description: Defines how to transform a key for an 
 * element.</p>
 * <p>Transformation uses either the source value or an ElementItem.</p>
 * <p>ElementItem can be a place holder.</p>
 */

		
public class CalculationKeyTransformation implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 50000L;
	
	private Element element;  
	private boolean useSource = true; //indicates whether to use source value
	                          // or ElementItem
	private ElementItem elementItem = ElementItem.getPlaceHolder(); 


	/**
	 * <p>Constructor for KeyTransformation</p>
	 * @param element to use in transformation.
	 */
	public CalculationKeyTransformation(Element element, boolean useSource, ElementItem elementItem) {
		super();
		
		this.element = element;
		this.useSource = useSource;
		this.elementItem = elementItem;
		
	}

    /**
     * @see java.lang.Object#clone()
     */
    //perform a shallow copy with a stripped copy of the elementItem
    @Override
    public CalculationKeyTransformation clone() throws CloneNotSupportedException {
    	CalculationKeyTransformation keyTransform = (CalculationKeyTransformation)super.clone();
    	
    	// The Element is shared with the original, but the ElementItem is replaced by a stripped
    	// copy.
    	keyTransform.setElementItem(this.getElementItem().cloneStripped());
    	
    	return keyTransform;
    }
	
	public Element getElement() {
		return element;
	}


	public boolean isUseSource() {
		return useSource;
	}

	public void setUseSource(boolean b) {
		useSource = b;
	}


    /**
     * @return the elementItem, a place holder if none is set
     */
    public ElementItem getElementItem() {
    	// A null item is replaced by a place holder and kept, so this getter never returns null.
    	if (elementItem == null) {
    		elementItem = ElementItem.getPlaceHolder();
    	}
        return elementItem;
    }

    /**
     * @param elementItem
     */
    public void setElementItem(ElementItem elementItem) {
        this.elementItem = elementItem;
    }
	
	//equals if using the same Element
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CalculationKeyTransformation)) {
			return false;
		}
		CalculationKeyTransformation in = (CalculationKeyTransformation)o;
		// Only the Element is compared; useSource and the ElementItem do not affect equality.
		return this.element.equals(in.getElement());
	}
	
	/**
	 * @param source
	 * @param mask
	 * @return String merged from source with the mask used to determine
	 * which characters are kept
	 * Each '?' in the mask takes the source character at the same position.
	 * A '?' past the end of the source is dropped and trailing blanks are trimmed.
	 */
	public String merge (String source, String mask){
		//replace ? with character in source or drop it
		StringBuilder output = new StringBuilder(mask);
		// The output keeps the mask's length throughout the loop, so index i lines up in mask,
		// source and output.
		for (int i = 0;i< mask.length();i++) {
			char c = mask.charAt(i); 
			// Example: source "AB12" and mask "?X??" give "AX12". With source "A", the same mask
			// gives "AX", because the unmatched '?' marks are removed.
			if (c == '?' && i < source.length() ) {
				output.replace(i,i+1,Character.toString(source.charAt(i)));
			}
		}
		// A '?' copied from the source is also removed here, as is any '?' left in the mask.
		// Trailing blanks are then trimmed.
		return CommonUtilities.rtrim(output.toString().replace("?",""));
	}
		
		

}
