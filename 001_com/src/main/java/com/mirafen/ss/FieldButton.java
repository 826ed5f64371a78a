/*
 * Form-control shape that stores a field name and paints it as a button label. The constructor
 * passes a fixed short constant to the superclass and sets model type 2 for every instance. The
 * nested View paints the frame and name and hit-tests in its own coordinates, and the Controller
 * supplies the ClickerMouser. The ClickerMouser's down handler reports the click to the sheet
 * controller and fires the view's action. View and ClickerMouser reach the button only through the
 * FieldButtonHost held in m_fcv, and they skip the label or the click when that host's shape is
 * not a FieldButton.
 */
package com.mirafen.ss;

import com.mirafen.GRObject;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingView;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Rect;
import com.mirafen.paint.Size;
import com.mirafen.util.CharBuffer;

public class FieldButton extends FormControlShape {
    private String fieldName;
    private boolean enabled = true;

    public FieldButton(Sheet sheet, Drawing context, ClientAnchor anchor) {
        this(sheet, context, anchor, false);
    }

    public FieldButton(Sheet sheet, Drawing drawing, ClientAnchor anchor, boolean autoFit) {
        super(sheet, drawing, anchor, (short) 32765, autoFit);
        Model model = (Model) getModel();
        model.setType(2);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        fieldName = name;
    }

    public static class View extends FormControlShape.View {

        public View(ShapeHost host) {
            super(host);
        }

        /**
         * Reused across paint calls: each paint refills fieldText with the name and measures into
         * textExtent.
         */
        private CharBuffer fieldText = new CharBuffer();
        private Size textExtent = new Size();

        /**
         * Public and not final, so changing it alters getContentSize for every View.
         */
        public static int kMargin = 2;

        public int getPaintFontColor() {
            return getComboBoxModel().getButtonColor();
        }

        /**
         * Coordinates are relative to the view, and the right and bottom edges are excluded, so
         * with width 20, x = 19 hits and x = 20 misses.
         */
        @Override
        public boolean hit(int x, int y) {
            int width = getViewRect().getWidth();
            int height = getViewRect().getHeight();
            return x >= 0 && y >= 0 && x < width && y < height;
        }

        @Override
        public void paint(DeviceContext dc, int x, int y, int width, int height) {

            // Draws one-pixel lines along the top and left at offset 1, then along the bottom and
            // right at 2 from the far edges. It then fills the interior inset by 2 and finally
            // frames the whole bounds. For a 20 by 10 button at (0, 0), the interior is 16 by 6 at
            // (2, 2).
            dc.fillWithColor(x + 1,
                    y + 1, width - 1, 1, 67);
            dc.fillWithColor(x + 1,
                    y + 1, 1, height - 1, 67);

            dc.fillWithColor(x + 1,
                    y + height - 2, width - 2, 1, 72);
            dc.fillWithColor(x + width - 2,
                    y + 1, 1, height - 2, 72);

            dc.fillWithColor(x + 2,
                    y + 2, width - 4, height - 4, 2);

            dc.setFill(71);
            dc.frameRect(x, y, width, height);
            FieldButtonHost fcView = getFieldShape();
            // Drawing the label needs the host's shape to be a FieldButton; otherwise only the
            // frame is painted, and a null name below likewise leaves no label.
            if (!(fcView.getShape() instanceof FieldButton))
                return;
            FieldButton fcButton = fcView.getFcButton();
            String fieldName = fcButton.getFieldName();
            if (fieldName != null) {
                Font font = new Font(getPaintFont());
                font.setSize((short) 200);
                dc.setFont(font);

                dc.setTextColor(getPaintFontColor());
                fieldText.init(fieldName);
                dc.getTextExtent(fieldText, textExtent);
                // The clip is saved and restored around the text so that the label's clip
                // rectangle does not stay on the device context afterwards.
                dc.saveClip();
                dc.setClipRect(x, y, width, height);
                Rect rect = new Rect(x, y, x + width, y + height);

                dc.drawText(fieldText, rect, 162L);
                dc.restoreClip();
            }

        }

        /**
         * Reports -1 for every component.
         */
        @Override
        protected int getComponentIndex(int component) {
            return -1;
        }

        /**
         * Takes the smallest of width less margin, height less margin and the maximum simple size.
         * A 40 by 18 view with margin 2 and maximum 20 gives min(38, 16, 20) = 16.
         */
        @Override
        protected int getContentSize() {
            return Math.min(getViewRect().getWidth() - kMargin,
                    Math.min(getViewRect().getHeight() - kMargin, getMaxSimpleSize()));
        }

        private FieldButtonHost getFieldShape() {
            return (FieldButtonHost) m_fcv;
        }
    }

    public static class Controller extends FormControlShape.Controller {
        public Controller(View view) {
            super(view);
        }

        @Override
        public FormControlShape.ClickerMouser createClickerMouser() {
            return new ClickerMouser(this);
        }

    }

    public static class ClickerMouser extends FormControlShape.ClickerMouser {
        ClickerMouser(Controller ctrl) {
            super(ctrl);
        }

        @Override
        public boolean down() {
            View view = (View) getView();

            // The adapter and its client's controller are looked up before the shape check, so the
            // adapter must be a DrawingView.Adapter even when the press is then declined by
            // returning false.
            ViewController ctrlr = ((DrawingView.Adapter) view.getAdapter()).getClient().getController();
            if (!(view.getFieldShape().getShape() instanceof FieldButton))
                return false;

            // Only the spreadsheet controller gets the click notice; with any controller the
            // view's action still fires below.
            if (ctrlr instanceof com.mirafen.ss.Controller) {
                ((com.mirafen.ss.Controller) ctrlr).notifyObjClicked(new GRObject(
                        view.getFieldShape().getFcButton()));
            }

            view.actionPerformed(getView());
            return true;
        }

        @Override
        public boolean move() {
            return super.move();
        }

        @Override
        public boolean up() {
            return super.up();
        }

        @Override
        public boolean hit() {
            return super.hit();
        }
    }
}
