package color2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* A transformation model used to transform a single color. The transformations
* supported by this class are discrete and can be combined to create new colors.
*/
public class TransformModel {

   public TransformModel() {
      m_isReadOnly = false;
   }

   /**
    * Returns true if the specified object is of the same class and has the
    * same commands.
    * @param o The object to compare against.
    * @return True if the specified object is of the same class and has the
    * same commands.
    */
   @Override
   public boolean equals(Object o) {
      if (getClass() != o.getClass()) {
         return(false);
      }

      TransformModel other = (TransformModel)o;

      // Commands are compared in order, so the same commands in another order are unequal even
      // though they hash alike.
      return(m_commands.equals(other.m_commands));
   }

   /**
    * @see java.lang.Object#hashCode
    */
   @Override
   public int hashCode() {
      int hash = 0;

      for (Command command : (List<Command>) m_commands) {
         // XOR ignores order, and a command present twice cancels itself out.
         hash ^= command.hashCode();
      }

      return(hash);
   }

   /**
    * Returns the transform commands that comprise this transform model.
    * @return The transform commands that comprise this transform model.
    */
   public final List getCommands() {
      // Returns the internal list itself, not a copy.
      return(m_commands);
   }

   /**
    * Adds the specified transform command to the transform model.
    * @param adjust Add to model.
    * @param percent The adjustment value, rounded to the nearest hundredth.
    * @return This model with the added adjustment.
    */
   public final TransformModel add(final ColorAdjust adjust, double percent) {
      // A read-only model throws on every add. ColorBase relies on this to share models between
      // colors.
      if (isReadOnly()) {
         throw new AssertionError();
      }

      Command command = new Command(adjust, percent);
      m_commands.add(command);

      return(this);
   }

   /**
    * Adds the specified transform command to the transform model.
    * @param adjust Color adjust to add to model.
    * @return This model with the added adjustment.
    */
   public final TransformModel add(final ColorAdjust adjust) {
      if (isReadOnly()) {
         throw new AssertionError();
      }

      // Channel-based adjustments need a value and must use add(adjust, percent).
      if (adjust.isChannelBased()) {
         throw new AssertionError();
      }

      Command command = new Command(adjust);
      m_commands.add(command);

      return(this);
   }

   /**
    * Adds the specified transform model to this model.
    * @param transformModel The model of transform commands to add.
    * @return This model composed with the specified transform model.
    */
   public final TransformModel add(final TransformModel transformModel) {
      if (isReadOnly()) {
         throw new AssertionError();
      }

      // The other model's Command objects are appended after the existing ones and shared, not
      // copied.
      List commands = transformModel.m_commands;
      for (Iterator iter = commands.iterator();
            iter.hasNext(); ) {
         m_commands.add(iter.next());
      }

      return(this);
   }

   /**
    * Mark this model as read-only.
    * @return This transform model.
    */
   public final TransformModel setReadOnly() {
      m_isReadOnly = true;
      return(this);
   }

   /**
    * Apply this transform model to the specified color.
    * @param color Apply to this color.
    */
   public void transform(MutableColor color) {
      // Commands run in insertion order, and each sees the result of the one before.
      for (Iterator pos = getCommands().iterator();
            pos.hasNext(); ) {
         ((Command)pos.next()).transform(color);
      }
   }

   /**
    * Returns true if this model is read-only.
    * @return True if this model is read-only.
    */
   public final boolean isReadOnly() {
      return(m_isReadOnly);
   }

   /**
    * Returns true if this model contains commands.
    * @return True if this model contains commands.
    */
   public final boolean hasCommands() {
      return(!m_commands.isEmpty());
   }

   /**
    * @see java.lang.Object#toString
    */
   @Override
   public String toString() {
      return("TransformModel(" +
             "m_isReadOnly=" + m_isReadOnly +
             ", m_commands=" + m_commands.toString() +
             ")");
   }

   /**
    * A transformation to a color channel value or the application
    * of a ColorAdjust.
    */
   public static final class Command {
      @Override
      public boolean equals(Object o) {
         if (getClass() != o.getClass()) {
            return(false);
         }

         Command command = (Command)o;

         // Non-channel commands match by type alone. Channel-based values match at hundredths.
         return((type == command.type) &&
                ((!type.isChannelBased())
                 ||
                 (Math.round(value * 100) ==
                  Math.round(command.value * 100))));
      }

      @Override
      public int hashCode() {
         // The value is rounded the same way as in equals, so equal commands hash alike.
         return(type.hashCode() + (type.isChannelBased()
                                   ? (int)Math.round(value * 100)
                                   : 0));
      }

      public void transform(MutableColor color) {
         type.transform(color, this.value);
      }

      /**
       * For example, 0.456 is stored as 0.46, and 0.4 stays 0.4.
       */
      Command(ColorAdjust type, double value) {
         this.type = type;

         // round to the nearest hundredth
         this.value = Math.round(value * 100) / 100.;
      }

      /**
       * Non-channel adjustments carry 0, which equals and hashCode ignore.
       */
      Command(ColorAdjust type) {
         this.type = type;
         this.value = 0;
      }

      private final ColorAdjust type;
      private final double value;

      static final boolean $assertionsDisabled = true;
   }

   /**
    * Flag for whether this model is immutable.
    */
   private boolean m_isReadOnly;

   /**
    * List of transform commands.
    */
   private final List /* <Command> */ m_commands =
      new ArrayList();

   /**
    * Empty command array.
    */
   private static Command[] c_emptyCommands =
      new Command[0];
}
