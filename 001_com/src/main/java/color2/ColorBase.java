package color2;

/**
* An immutable color with support for transforms. Subclasses have a "raw" color
* value and a transform model of type TransformModel.
*/
public abstract class ColorBase {
   /**
    * Constructs new ColorBase.
    * @param transformModel This color's transform model.
    */
   protected ColorBase(TransformModel transformModel) {
      m_transformModel = transformModel;
   }

   protected ColorBase() {
      this(null);
   }

   /**
    * Clones this color with the specified transform model.
    * @param transformModel The transform model to apply to the newly cloned color.
    * @return The new clone.
    */
   protected abstract ColorBase clone(TransformModel transformModel);

   /**
    * Adds the specified commands to this color's model.
    * @param transformModel Transform model to add.
    * @return A new clone of this color with the specified commands added to its model.
    */
   public ColorBase transform(TransformModel transformModel) {
      // A null argument always throws here, either on this call or in add below.
      if ((m_transformModel == null) && transformModel.isReadOnly()) {
         // transform model is already read-only, so we can use it
         return(clone(transformModel));
      }

      // copy the existing model, append the new commands to it and mark it as read-only
      TransformModel newModel = new TransformModel();
      if (m_transformModel != null) {
         newModel.add(m_transformModel);
      }
      newModel.add(transformModel);
      // Freezing the combined model keeps it unchanged while colors share it.
      newModel.setReadOnly();

      return(clone(newModel));
   }

   /**
    * Gets this color's RGB value, a 24-bit integer value (0RGB).
    * @return RGB value.
    */
   public int getRGB() {
      // The base implementation returns 0. Only subclasses that override this give a real value.
      return(0);
   }

   /**
    * @see java.lang.Object#equals
    */
   @Override
   public boolean equals(Object o) {
      // isEqualTo runs first, so the cast is reached only for a compatible, non-null object.
      return(isEqualTo(o) &&
             ((m_transformModel == null) ?
              (((ColorBase)o).m_transformModel == null) :
              m_transformModel.equals(((ColorBase)o).m_transformModel)));
   }

   /**
    * Returns true if the specified object is of this object's class, or of a
    * subclass whose isEqualTo accepts this object in turn.
    * @param o The object to compare against.
    * @return True if the classes of both objects are compatible.
    */
   protected boolean isEqualTo(Object o) {
      if (o == null) {
         return(false);
      }

      Class classOfThis = getClass();
      Class classOfO = o.getClass();

      // For a subclass, the other object must accept this one in turn, which keeps equality
      // symmetric when a subclass narrows isEqualTo.
      return((classOfThis == classOfO) ||
             (classOfThis.isAssignableFrom(classOfO) && ((ColorBase)o).isEqualTo(this)));
   }

   /**
    * @see java.lang.Object#hashCode
    */
   @Override
   public int hashCode() {
      // Colors without a model hash to 0, which stays consistent with equals.
      return((m_transformModel != null) ?
             m_transformModel.hashCode() :
             0);
   }

   /**
    * @see java.lang.Object#toString
    */
   @Override
   public String toString() {
      return("ColorImpl(" +
             "m_transformModel=" +
             ((m_transformModel != null) ?
              m_transformModel.toString() :
              "null") +
             ")");
   }

   /**
    * This color's transform model.
    */
   private final TransformModel m_transformModel;

   static final boolean $assertionsDisabled = true;
}
