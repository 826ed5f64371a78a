/*
 * A stack node holding frame, model and view matrices; linkTo chains it above another entry and
 * copies that entry's three matrices.
 */
package render3d;

class MatrixStackEntry {
	Matrix4 frame;
	Matrix4 model;
	Matrix4 view;
	MatrixStackEntry previous;

	MatrixStackEntry() {
		frame = new Matrix4();
		model = new Matrix4();
		view = new Matrix4();
	}

	void linkTo(MatrixStackEntry beneath) {
		previous = beneath;
		if (beneath != null) {
			frame.copyFrom(beneath.frame);
			model.copyFrom(beneath.model);
			view.copyFrom(beneath.view);
		}
	}
}
