package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import galrotix.quickreminder.QuickReminder;

/**
 * notifyCount holds the index of the dragged item, or -1 when no drag is in progress.
 */
public final class ReminderReorderListener implements View.OnDragListener {
	public final QuickReminder reminder;
	@Override
	public final boolean onDrag(View view, DragEvent event) {
		String[] projection = QuickReminder.CONTACT_PROJECTION;
		boolean result;
		switch(event.getAction()) {
			// ACTION_DROP. Not handled in history view or before the grid and the adapter exist.
			case 3:
				QuickReminder activity = this.reminder;
				if (!activity.showHistory) {
					AbsListView gridViewReference = activity.gridView;
					if (gridViewReference != null) {
						ArrayAdapter adapterReference = activity.adapter;
						if (adapterReference != null) {
							int previousIndex = activity.notifyCount;
							if (previousIndex != -1) {
								int targetIndex = gridViewReference.pointToPosition((int)event.getX(), (int)event.getY());
								// A drop outside any cell (INVALID_POSITION) moves the item to the
								// end.
								if (targetIndex == -1) targetIndex = adapterReference.getCount() - 1;
								previousIndex = activity.notifyCount;
								ArrayList historyItems = activity.historyItems;
								if (previousIndex != targetIndex && previousIndex >= 0 && targetIndex >= 0 && previousIndex < historyItems.size() && targetIndex < historyItems.size()) {
									// Remove, then insert: moving index 1 to 3 in [A,B,C,D,E]
									// gives [A,C,D,B,E].
									historyItems.add(targetIndex, historyItems.remove(previousIndex));
									Context appContext = activity.getApplicationContext();
									ArrayList texts = new ArrayList();
									Iterator itemIterator = historyItems.iterator();

									while(itemIterator.hasNext()) {
										ReminderItem item = (ReminderItem)itemIterator.next();
										if (item != null) {
											// The item's id is the reminder id looked up in
											// preferences. Blank ids are skipped.
											String text = item.id;
											if (text != null && text.length() > 0) {
												texts.add(text);
											}
										}
									}

									int[] rowIds = ReminderUtils.rowIds;
									if (appContext != null) {
										SharedPreferences prefs = appContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
										ArrayList ordered = new ArrayList();
										// New order: active ids in grid order that still have
										// content, without duplicates, then the remaining active
										// ids sorted by ReminderComparator. With no active set,
										// ordered stays empty.
										Set existingActive = prefs.getStringSet("activeReminders", new HashSet());
										if (existingActive != null && !existingActive.isEmpty()) {
											Iterator textIterator = texts.iterator();

											while(textIterator.hasNext()) {
												String id = (String)textIterator.next();
												if (id != null && existingActive.contains(id) && !ordered.contains(id) && ReminderUtils.hasReminderContent(prefs, id)) {
													ordered.add(id);
												}
											}

											ArrayList remaining = new ArrayList();
											Iterator activeIterator = existingActive.iterator();

											while(activeIterator.hasNext()) {
												String id = (String)activeIterator.next();
												if (id != null && !ordered.contains(id) && ReminderUtils.hasReminderContent(prefs, id)) {
													remaining.add(id);
												}
											}

											Collections.sort(remaining, new ReminderComparator(prefs, (byte)0));
											ordered.addAll(remaining);
										}

										prefs.edit().putString("activeReminderOrder", ReminderUtils.joinIds(ordered)).apply();
										ReminderUtils.updateWidgets(appContext);
									}

									ArrayAdapter dataAdapter = activity.adapter;
									if (dataAdapter != null) {
										dataAdapter.notifyDataSetChanged();
									}

									ReminderUtils.refreshAllNotifications(activity.getApplicationContext());
									activity.updateGridHeight();

								}

								// Cleared after every drop that reaches here, even when the move
								// was rejected.
								activity.notifyCount = -1;
								return true;
							}
						}
					}
				}

				result = false;
				break;
			// ACTION_DRAG_ENDED clears the drag index whether or not a drop happened.
			case 4:
				activity = this.reminder;
				activity.notifyCount = -1;
				result = true;
				break;
			default:
				// Returning true for other events, including ACTION_DRAG_STARTED, keeps this view
				// receiving the drag.
				result = true;
		}

		return result;
	}

	public ReminderReorderListener(QuickReminder activity) {
		this.reminder = activity;
	}
}
