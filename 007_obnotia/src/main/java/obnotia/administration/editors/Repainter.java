/*
 * Runnable that asks a Row to paint one of its children, using the graphics, bounds and child
 * index stored in its fields.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;

class Repainter implements Runnable {
	 /**
	  * The constructor sets only the row, so g, alloc and index must be assigned before run
	  * executes.
	  */
	 Graphics g;
	 Rectangle alloc;
	 int index;
	 final private Row row;
	 
	 Repainter(Row row){
		this.row = row;
	 }
	 
	 public void run(){
		try {
			System.out.println("Repainting!");
			row.paintChild(g, alloc, index);
		} catch (Throwable thr){
			thr.printStackTrace();
		}
	 }
}
