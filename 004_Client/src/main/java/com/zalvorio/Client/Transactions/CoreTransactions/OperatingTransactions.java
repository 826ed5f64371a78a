/*
 * Client-side wrappers that turn each operating action (view selection items and data, new view
 * rows, cells for keys, cell and view transactions, notes, journals, data transfer and cell data)
 * into a request batch, send it through the given ClientToServerPipe and fold the first response
 * back into client objects. Every method follows the same sequence: build a batch through the
 * session manager with a commit mode, label it, send it, pass the response batch to the error
 * manager, then read getFirstResponse() and check its type. Journal and class-outline calls first
 * swap the outline's views and version relationships for empty vectors and put them back right
 * after sending, whether or not the send reported errors. Failures are reported as false, an empty
 * or unchanged object, or null, depending on the method.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.RequestResponse.Operating.AutoGenJournalLinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.AutoGenJournalLinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.DeleteJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.TransferDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.TransferDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.ValidateJournalLineRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.ValidateJournalLineResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class OperatingTransactions {

	/**
	 * Supplies the session manager, which builds request batches and gives the current user, and
	 * the error manager, which reports a batch's errors; every method here depends on both.
	 */
	private Application application;

	public OperatingTransactions(Application application) {
		this.application = application;
	}

	/**
	 * Asks the server for the items and tree of a view selection and writes them into the same
	 * ViewSelection object, which is also returned. The caller's View is swapped out only while
	 * the request is sent and is put back on both the error path and the success path. On error
	 * the selection comes back with its element lists and tree already emptied by the steps below.
	 */
	public ViewSelection getViewSelectionItems(ClientToServerPipe pipe, ViewSelection viewSelection) {

		// The original view, with its break attributes, is kept here. It is put back before the
		// method returns.
		View view = viewSelection.getView();
		// Strip the element items and the tree from the viewSelection before
		// sending it; they are replaced by the server's result.
		viewSelection.getElement().getElementItems().removeAllElements();
		// The non-viewable items are cleared as well as the viewable ones, and the same is done
		// for the related element, so all four lists leave empty.
		viewSelection.getElement().getNonViewableElementItems().removeAllElements();
		viewSelection.getRelatedElement().getElementItems().removeAllElements();
		viewSelection.getRelatedElement().getNonViewableElementItems().removeAllElements();
		// The tree is emptied and its root reset; the tree sent back by the server later replaces
		// it whole through setTree.
		viewSelection.getTree().getNodes().clear();
		viewSelection.getTree().resetRoot();
		View rview = new View(new ClassOutline(view.getClassOutline().getClassId()), view.getViewId());
		viewSelection.setView(rview); // Clone the view with no break
										// attributes

		// Now make the request
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetViewSelectionItemsRequest(viewSelection), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get View Selection Items");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		// A true result from processErrors is treated as failure throughout this class; here the
		// original view is restored before returning.
		if (application.getErrorManager().processErrors(respBatch)) {
			viewSelection.setView(view); // put all the break attributes back
			return viewSelection;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		// A missing or unexpected response leaves the selection with the stripped lists, but the
		// view is still restored below.
		if (response != null && response instanceof GetViewSelectionItemsResponse) {
			GetViewSelectionItemsResponse resp = (GetViewSelectionItemsResponse) response;
			ViewSelection viewSelectionOut = resp.getViewSelection();
			viewSelection.setElement(viewSelectionOut.getElement());
			viewSelection.setRelatedElement(viewSelectionOut.getRelatedElement());
			viewSelection.setTree(viewSelectionOut.getTree());
			viewSelection.setTreeElement(viewSelectionOut.getTreeElement());
			// The tree element is set from the server result first, then pushed into the new tree
			// with replaceElement, so the tree refers to the same element object the selection
			// holds.
			viewSelection.getTree().replaceElement(viewSelection.getTreeElement());
			viewSelection.setShowTreeLevelOnly(viewSelectionOut.getShowTreeLevelOnly());
		}
		viewSelection.setView(view); // put all the break attributes back
		return viewSelection;
	}

	/**
	 * Requests the data for the chosen items of a selection. It sends a fresh View built from
	 * class id and view id, whose own view selection is filled with only the chosen element item,
	 * related item, tree node, year and version. Returns an empty ViewData, not null, on error or
	 * on an unexpected response.
	 */
	public ViewData getViewSelectionData(ClientToServerPipe pipe, ViewSelection viewSelection) {
		ClassOutline co = new ClassOutline(viewSelection.getView().getClassOutline().getClassId());
		View view = new View(co, viewSelection.getView().getViewId());
		// ViewSelection is in the View

		// Clone the viewSelection with the selected items and remove the tree
		view.getViewDefinition().getViewSelection().setSelectedElementItem(viewSelection.getSelectedElementItem());
		view.getViewDefinition().getViewSelection()
				.setSelectedRelatedElementItem(viewSelection.getSelectedRelatedElementItem());
		view.getViewDefinition().getViewSelection().setSelectedTreeNode(viewSelection.getSelectedTreeNode());
		view.getViewDefinition().getViewSelection().setSelectedYear(viewSelection.getSelectedYear());
		// The version is rebuilt from its id alone, so only that id travels with the request, not
		// the rest of the selected Version object.
		String versionId = viewSelection.getSelectedVersion().getVersionId();
		view.getViewDefinition().getViewSelection().setSelectedVersion(new Version(versionId));

		// Now make the request
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetViewSelectionDataRequest(view.getViewDefinition().getViewSelection()),
				RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get View Selection Data");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return new ViewData();
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetViewSelectionDataResponse) {
			GetViewSelectionDataResponse resp = (GetViewSelectionDataResponse) response;
			return resp.getViewData();
		}
		return new ViewData();
	}

	/**
	 * Sends the cell data, view and keys the caller already has, and returns the ViewData built by
	 * the server for the new rows. An empty ViewData is returned when errors are reported or the
	 * response has another type.
	 */
	public ViewData createViewForNewRows(ClientToServerPipe pipe, CellData cellData, View view,
			List<CellKey> existingKeys) {

		// Now make the request
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetViewNewRowsRequest(cellData, view, existingKeys), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get View New Rows");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return new ViewData();
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetViewNewRowsResponse) {
			GetViewNewRowsResponse resp = (GetViewNewRowsResponse) response;
			return resp.getViewData();
		}
		return new ViewData();
	}

	/**
	 * Returns the server's CellData for the given keys; genKeys is passed to the request
	 * unchanged. On error or an unexpected response the caller's own cellData is returned, so the
	 * caller can't tell by the result alone whether the call failed.
	 */
	public CellData getViewCellsForKeys(ClientToServerPipe pipe, CellData cellData, boolean genKeys) {

		// Now make the request
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetViewCellsForKeysRequest(cellData, genKeys), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get View Cells For Keys");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return cellData;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetViewCellsForKeysResponse) {
			GetViewCellsForKeysResponse resp = (GetViewCellsForKeysResponse) response;
			return resp.getCellData();
		}
		return cellData;
	}

	/**
	 * Sends all view transactions in one request with DB_COMMIT_AFTER_ALL_REQUESTS. The result is
	 * only whether the error manager found errors; no response content is read.
	 */
	public boolean updateTransactions(ClientToServerPipe pipe, Vector<ViewTransaction> transactions) {
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new UpdateViewTransactionsRequest(transactions), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Update Operating Transactions");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}
		return true;
	}

	/**
	 * Builds one batch with a separate UpdateNoteRequest for each note: element item notes first,
	 * then tree node notes, then cell key notes. With DB_COMMIT_AFTER_ALL_REQUESTS a single commit
	 * covers them all. Empty lists add no requests; if all three are empty, the batch is still
	 * sent with none.
	 */
	public boolean updateNotes(ClientToServerPipe pipe, ArrayList<ElementItemNote> elementItemNotes,
			ArrayList<TreeNodeNote> treeNodeNotes, ArrayList<CellKey> keyNotes) {
		RequestBatch reqBatch = application.getSessionManager()
				.createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Update notes");
		for (ElementItemNote note : elementItemNotes) {
			// Each note is sent as cloneStripped(), not as the caller's object.
			reqBatch.addRequest(new UpdateNoteRequest(note.cloneStripped()));
		}
		for (TreeNodeNote note : treeNodeNotes) {
			reqBatch.addRequest(new UpdateNoteRequest(note.cloneStripped()));
		}
		for (CellKey note : keyNotes) {
			reqBatch.addRequest(new UpdateNoteRequest(note.cloneStripped()));
		}

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}
		return true;
	}

	/**
	 * Fetches the transactions behind one cell. A new empty Vector is returned on error or an
	 * unexpected response, so callers get a non-null result.
	 */
	public Vector<CellTransaction> getCellTransactions(ClientToServerPipe pipe, Cell cell) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetCellTransactionsRequest(cell),
				RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get Cell Transactions");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return new Vector<CellTransaction>();
		}

		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetCellTransactionsResponse) {
			GetCellTransactionsResponse resp = (GetCellTransactionsResponse) response;
			return resp.getTransactions();
		}
		return new Vector<CellTransaction>();
	}

	/**
	 * Sends the edited cell transactions with DB_COMMIT_AFTER_EACH_REQUEST. The batch holds just
	 * one request, so that request is also the only commit point.
	 */
	public void updateCellTransactions(ClientToServerPipe pipe, Vector<CellTransaction> transactions) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new UpdateCellTransactionsRequest(transactions), RequestBatch.DB_COMMIT_AFTER_EACH_REQUEST);
		reqBatch.setRequestDescription("Update Cell Transactions (Description only)");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		// Errors are reported through the error manager, but the method returns nothing, so
		// callers can't detect a failure from it.
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Creates a journal on the server and, on success, marks its lines as loaded and stores the
	 * lock session returned for it. When generateIdFromServerAddIn is true, the server's journal
	 * id replaces the client one. On an unsuccessful response the server message is kept on the
	 * journal; on success the message is cleared. Returns false on reported errors or an
	 * unexpected response type.
	 */
	public boolean createJournal(ClientToServerPipe pipe, Journal journal, boolean generateIdFromServerAddIn) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new CreateJournalRequest(journal, generateIdFromServerAddIn), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Create Journal");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}

		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof CreateJournalResponse) {
			CreateJournalResponse resp = (CreateJournalResponse) response;
			if (!resp.isSuccessful()) {
				journal.setMessage(resp.getMessage());
			} else {
				journal.setMessage("");
				journal.setLinesLoaded(true);
				journal.setLock(resp.getLockSession());
				// When the flag is false, the journal keeps the id it already had.
				if (generateIdFromServerAddIn)
				{
					journal.setJournalId(resp.getJournalId());
				}
			}
			return resp.isSuccessful();
		}
		return false;
	}

	/**
	 * Reads the journals for a version, class outline and year; allvy is passed to the request
	 * unchanged. The class outline itself is stripped and restored around the send, so it is
	 * briefly changed for anyone else holding it. An empty JournalsSet is returned on failure.
	 */
	public JournalsSet getJournals(ClientToServerPipe pipe, Version version, ClassOutline classOutline, Year year,
			boolean allvy) {

		// Cut down the classoutline in the ClassOutline to avoid cloning views
		// (with their built-in versions) and version relationships.
		Vector<View> views = classOutline.getViews();
		Vector<Version> versions = classOutline.getVersionRelationships();
		classOutline.setViews(new Vector<View>());
		classOutline.setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetJournalsRequest(version, classOutline, year, allvy), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get Journals");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		classOutline.setViews(views);
		classOutline.setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return new JournalsSet();
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetJournalsResponse) {
			GetJournalsResponse resp = (GetJournalsResponse) response;
			return resp.getJournalsSet();
		}
		return new JournalsSet();
	}

	/**
	 * Loads a journal's lines and refreshes its header fields from the server copy. Fields are
	 * copied one by one into the caller's Journal rather than replacing the object, so references
	 * to it stay valid. Nothing is changed on error or an unexpected response.
	 */
	public void getJournalLines(ClientToServerPipe pipe, Journal journal) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetJournalLinesRequest(journal),
				RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get Journal Lines");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof GetJournalLinesResponse) {
			GetJournalLinesResponse resp = (GetJournalLinesResponse) response;
			journal.setLines(resp.getJournal().getLines());
			journal.setLinesLoaded(true);
			journal.setLock(resp.getJournal().getLockedBySession());
			// The line count is taken from the server journal's getLineCount, not from the size of
			// the copied lines.
			journal.setNoLines(resp.getJournal().getLineCount());
			// could be different now
			journal.setDescription(resp.getJournal().getDescription());
			journal.setLastUpdatedBy(resp.getJournal().getLastUpdatedBy());
			journal.setWhenLastUpdated(resp.getJournal().getWhenLastUpdated());
			journal.setPosted(resp.getJournal().isPosted());
			journal.setWhenPosted(resp.getJournal().getWhenPosted());
			journal.setPostedBy(resp.getJournal().getPostedBy());
		}
	}

	/**
	 * Sends the journal for update with DB_COMMIT_AFTER_ALL_REQUESTS; no response content is read
	 * back into it.
	 */
	public void updateJournal(ClientToServerPipe pipe, Journal journal) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new UpdateJournalRequest(journal),
				RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Update Journal");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		// The return only ends the method; errors are shown by the error manager and not passed on
		// to the caller.
		if (application.getErrorManager().processErrors(respBatch)) {
			return;
		}
	}

	/**
	 * Deletes the journal on the server. The client Journal object is left as it is, and failures
	 * are only reported through the error manager.
	 */
	public void deleteJournal(ClientToServerPipe pipe, Journal journal) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new DeleteJournalRequest(journal),
				RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Delete Journal");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return;
		}
	}

	/**
	 * Validates one line on the server and copies the status, status message and any key items
	 * changed by the server back into the caller's line. During the send, the line points at a
	 * reduced Journal holding only version, stripped outline, year and id. Afterwards it is
	 * pointed back at the original journal.
	 */
	public void validateJournalLines(ClientToServerPipe pipe, JournalLine journalLine) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Journal journal = journalLine.getJournal();
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());
		// create a lite Journal for the request
		journalLine.setJournal(new Journal(journal.getVersion(), journal.getClassOutline(), journal.getYear(),
				journal.getJournalId()));

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new ValidateJournalLineRequest(journalLine), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Validate Journal Line");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the journal and its classOutline back to what they were
		journalLine.setJournal(journal);
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return;
		}

		// Copy the validation result into the journal line
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof ValidateJournalLineResponse) {
			ValidateJournalLineResponse resp = (ValidateJournalLineResponse) response;

			JournalLine validatedJournalLine = resp.getJournalLine();

			journalLine.setStatus(validatedJournalLine.getStatus());
			journalLine.setStatusMessage(validatedJournalLine.getStatusMessage());

			// Key items are merged only when the server marks the line as changed; otherwise only
			// the status fields are updated.
			if (validatedJournalLine.isChanged()) {
				// update key items changed server side
				List<ElementItem> existingItems = journalLine.getCellKey().getKeySegmentItemsList();
				boolean keychanged = false;
				for (ElementItem item : validatedJournalLine.getCellKey().getKeySegmentItemsList()) {
					// contains and indexOf match items by ElementItem.equals, while the check
					// below compares getElementItem(). A matching item whose getElementItem()
					// differs is replaced; one with an equal getElementItem() is left alone. For
					// example, if the server returns two items, one equal to an existing one and
					// one absent from the list, only the absent one is added and keychanged
					// becomes true.
					if (existingItems.contains(item)) {
						int i = existingItems.indexOf(item);
						if (i >= 0 && !existingItems.get(i).getElementItem().equals(item.getElementItem())) {
							// replace item
							journalLine.getCellKey().addKeySegmentItem(item,
									journalLine.getJournal().getClassOutline());
							keychanged = true;
						}
					} else {
						// new item
						journalLine.getCellKey().addKeySegmentItem(item, journalLine.getJournal().getClassOutline());
						keychanged = true;
					}
				}
				// The key id is recomputed once after all items are merged, and only when at least
				// one item was added or replaced.
				if (keychanged)
					journalLine.getCellKey().updateKeyIdFromItems();
			}
		}
	}

	// Posting the journal to the database
	public boolean postJournal(ClientToServerPipe pipe, Journal journal, StringBuffer messages) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new PostJournalRequest(journal),
				RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Post Journal");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof PostJournalResponse) {
			PostJournalResponse resp = (PostJournalResponse) response;
			journal.setPosted(resp.isPosted());
			journal.setReload(resp.isReload());
			if (journal.isPosted()) {
				// Posted-by is the current session user and posted-when is the client's clock at
				// this moment, not values read from the response.
				journal.setPostedBy(application.getSessionManager().getUser());
				journal.setWhenPosted(new Date());
				// The reversing journal from the response is stored only for journals already
				// flagged as reversing.
				if (journal.isReversing()) {
					journal.setReversingJournal(resp.getReversingJournal());
				}
			}

			messages.append(resp.getMessages());
			return resp.isPosted();
		}
		return false;
	};

	// Generating Journal Lines in the database
	public boolean autoGenerateJournalLines(ClientToServerPipe pipe, Journal journal, StringBuffer messages) {

		// Cut down the classoutline in the journal to avoid cloning views (with
		// their built-in versions) and version relationships.
		Vector<View> views = journal.getClassOutline().getViews();
		Vector<Version> versions = journal.getClassOutline().getVersionRelationships();
		journal.getClassOutline().setViews(new Vector<View>());
		journal.getClassOutline().setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new AutoGenJournalLinesRequest(journal), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Auto-Gen Journal Lines");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		journal.getClassOutline().setViews(views);
		journal.getClassOutline().setVersionRelationships(versions);

		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();
		if (response != null && response instanceof AutoGenJournalLinesResponse) {
			AutoGenJournalLinesResponse resp = (AutoGenJournalLinesResponse) response;
			messages.append(resp.getMessages());
			return resp.isLinesGenerated();
		}
		return false;
	};

	/**
	 * Sends cell data for transfer in the direction given by toDatabase and copies the server's
	 * report into the caller's processRecord. When toDatabase is false, the request carries
	 * clones, and the amount, text and date of each matching cell are then copied from the
	 * returned clones into the caller's cells. The result is resp.isSuccess() even when some
	 * entries could not be matched and were skipped.
	 */
	public boolean transferData(ClientToServerPipe pipe, List<CellData> cellDataList, ProcessRecord processRecord, boolean toDatabase) {

		TransferDataRequest transferDataRequest = new TransferDataRequest(cellDataList, toDatabase);
		// The request was built with the caller's list; for the non-database direction that list
		// is swapped for per-item clones, so the caller's objects change only through the explicit
		// copy-back below.
		if (!toDatabase) {
			List<CellData> clonedCellDataList = new ArrayList<>();
			
			for (CellData cellData : cellDataList) {
				clonedCellDataList.add(cellData.clone());
			}

			transferDataRequest.setCellDataList(clonedCellDataList);
		}
		// Now make the request
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				transferDataRequest, RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Transfer Data");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (application.getErrorManager().processErrors(respBatch)) {
			return false;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();

		// instanceof is false for null, so this one check covers both a missing response and an
		// unexpected type.
		if (!(response instanceof TransferDataResponse)) {
			return false;
		}
		
		TransferDataResponse resp = (TransferDataResponse) response;
		// The report is copied in both directions, before the direction-specific merge.
		processRecord.setReport(resp.getProcessRecord().getReport());
		
		if (!toDatabase) {
			List<CellData> clonedCellDataList = resp.getCellDataList();

			for (CellData cellData : cellDataList) {  // The CellData from the client
				// indexOf uses CellData.equals, so a returned clone is matched to the caller's
				// CellData by equality, not by position in the list.
				int index = clonedCellDataList.indexOf(cellData);
				if (index < 0) {
					continue;  // not found?
				}

				CellData clonedCellData = clonedCellDataList.get(index);
				for (CellKey cellKey : cellData.getCellKeysList()) {
					CellKey clonedCellKey = clonedCellData.getCellKey(cellKey);
					if (clonedCellKey == null) {
						continue;  // not found
					}
					
					List<CellItem> cellItems = new ArrayList<>();
					
					// Balance items and line items are merged the same way, so both maps' values
					// go into one list.
					cellItems.addAll(cellKey.getBalanceItems().values());
					cellItems.addAll(cellKey.getLineItems().values());

					for (CellItem cellItem : cellItems) {
						CellItem clonedCellItem = clonedCellKey.getCellItem(cellItem);
						if (clonedCellItem == null) {
							continue;
						}

						for (Cell cell : cellItem.getCells()) {
							Cell clonedCell = clonedCellItem.getCell(cell);
							if (clonedCell == null) {
								continue;
							}

							cell.setAmount(clonedCell.getAmount());
							cell.setText(clonedCell.getText());
							// A date flagged as null on the clone is written as null, not as
							// whatever getDate would return for it.
							cell.setDate(clonedCell.isDateNull()? null : clonedCell.getDate());
						}
					}
				}
			}
		}
		
		return resp.isSuccess();
	}

	/**
	 * Fetches CellData for a version, outline, year and set of element items, with showGraph
	 * turned on for this batch. Unlike most methods here, it returns null on reported errors or an
	 * unexpected response, so callers must check for null.
	 */
	public CellData getCellData(ClientToServerPipe pipe, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems) {
		
		// Cut down the classoutline in the ClassOutline to avoid cloning views
		// and version relationships.
		Vector<View> views = classOutline.getViews();
		Vector<Version> versions = classOutline.getVersionRelationships();
		classOutline.setViews(new Vector<View>());
		classOutline.setVersionRelationships(new Vector<Version>());

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetCellDataRequest(version, classOutline, year, elementItems), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get CellData");
		reqBatch.setShowGraph(true);
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

		// Put the classOutline back to what it was
		classOutline.setViews(views);
		classOutline.setVersionRelationships(versions);
		// The outline has already been restored at this point, so the early null return leaves it
		// as the caller passed it.
		if (application.getErrorManager().processErrors(respBatch)) {
			return null;
		}

		// Retrieve the resulting data
		Response response = respBatch.getFirstResponse();

		if (response != null && response instanceof GetCellDataResponse) {
			GetCellDataResponse resp = (GetCellDataResponse) response;
			return resp.getCellData();
		}
		return null;	
	}

}
