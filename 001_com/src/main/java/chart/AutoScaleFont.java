/*
 * Extends the library's font attribute set with one boolean, whether the font scales
 * automatically, tracked under its own property key so it can be used and defined like the
 * inherited properties. Values come in from fonts through add or set, go back to a font through
 * get, and are duplicated through copy.
 */
package chart;

import com.mirafen.paint.CellContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontAttributes;
import com.mirafen.paint.FontProperties;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;

/**
* Font attributes with an additional autoScale property.
*/
public class AutoScaleFont extends FontAttributes
{
    /**
     * Property key for the auto-scale flag; its used and defined state is kept by the inherited
     * property machinery, apart from the plain field below.
     */
    public static final FontProperties.EProperty eAutoScale = new FontProperties.EProperty();
    private boolean autoScale;
    
    public AutoScaleFont(CellContext cc)
    {
        super(cc);
    }

    @Override
    public CloneableNode newInstance(CopyContext cc)
    {
        return new AutoScaleFont( (Format) owner.getDstCopy( cc ) );
    }

    public boolean isAutoScale()
    {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale)
    {
        this.autoScale = autoScale;
        // Marks the flag as defined so that get later writes it back to a font.
        this.setDefineProp(eAutoScale, true);
    }
    
    /**
    * Returns a string representation of this object.
    */
    @Override
    public String toString()
    {
        return super.toString();
    }
    
    @Override
    public void validateProperty(PropertySet.EProperty key)
    throws CellUtilException
    {
        // Keys of the font property kind that the base validation rejects are accepted here, so
        // the added eAutoScale key passes; a failing key of any other kind still throws.
        try
        {
            super.validateProperty(key);
        } 
        catch (CellUtilException cue)
        {
            if (!(key instanceof FontProperties.EProperty))
                throw cue;
        }
    }
        
    @Override
    public void add(com.mirafen.paint.Font font)
    {
        super.add(font);
        
        // When the property is already in use, it stays defined only while each added font agrees
        // with the stored value. Example: fonts true, true, false leave it undefined, as for a
        // mixed selection. Otherwise the value is taken from this font.
        if (this.isUseProp(eAutoScale))
        {
            this.setDefineProp(eAutoScale, 
                this.isDefineProp(eAutoScale) && autoScale == font.isFontBasis());
        }
        else
        {
            this.setAutoScale(font.isFontBasis());
        }
    }
    
    @Override
    public void get(com.mirafen.paint.Font font)
    {
        super.get(font);

        if (this.isUsed())
        {
            // An undefined flag leaves the font's basis untouched.
            if (this.isDefineProp(eAutoScale))
            {
                if (autoScale)
                    font.createFontBasis();
                else
                    font.clearFontBasis();
            }
            
            // A defined size is pushed into the font basis only after that basis has been created
            // or cleared above.
            if (this.isDefineProp(eSize) && font.isFontBasis())
                font.initFontBasis();
        }
    }
    
    /**
    * Sets the format properties.
    */
    @Override
    public void set(Font format)
    {
        super.set(format);
        this.setAutoScale(format.isFontBasis());
    }
    @Override
    public void copy(BufferKey key, CopyContext cc)
    {
        super.copy(key, cc);
        
        // The source key must be an AutoScaleFont, or the cast fails.
        this.autoScale = ((AutoScaleFont)key).autoScale;
    }
}
