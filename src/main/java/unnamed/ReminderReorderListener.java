/*
 * Handles drops on the reminder grid. It moves the dragged item to the drop position in gridItems
 * and rebuilds the persisted active reminder order. It then refreshes widgets, the adapter,
 * notifications and the grid height. Drops are ignored while history is shown or before the grid
 * and adapter exist. ACTION_DRAG_ENDED resets dragPosition to -1, as does a drop that had a drag
 * position.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import galrotix.quickreminder.QuickReminder;

/**
 * dragPosition holds the index of the dragged item, or -1 when no drag is in progress.
 */
public final class ReminderReorderListener implements View.OnDragListener {
	public final QuickReminder reminder;
	@Override
	public final boolean onDrag(View view, DragEvent event) {
		boolean result;
		switch(event.getAction()) {
			case DragEvent.ACTION_DROP:
				if (!reminder.showHistory) {
					AbsListView gridView = reminder.gridView;
					if (gridView != null) {
						ArrayAdapter<ReminderItem> adapter = reminder.adapter;
						if (adapter != null) {
							int previousIndex = reminder.dragPosition;
							if (previousIndex != -1) {
								// A drop outside any cell maps to the last position. For example,
								// with 5 items, dropping index 1 on empty space gives target 4,
								// and order 0,1,2,3,4 becomes 0,2,3,4,1.
								int targetIndex = gridView.pointToPosition((int)event.getX(), (int)event.getY());
								if (targetIndex == AdapterView.INVALID_POSITION) targetIndex = adapter.getCount() - 1;
								previousIndex = reminder.dragPosition;
								ArrayList<ReminderItem> gridItems = reminder.gridItems;
								// The bounds check guards against gridItems changing size during
								// the drag. A drop on the same cell changes nothing but still
								// clears dragPosition below.
								if (previousIndex != targetIndex && previousIndex >= 0 && targetIndex >= 0 && previousIndex < gridItems.size() && targetIndex < gridItems.size()) {
									// Remove then insert, so the item ends exactly at targetIndex.
									// For example, A B C D moving 0 to 2 becomes B C D, then B C A
									// D.
									gridItems.add(targetIndex, gridItems.remove(previousIndex));
									Context appContext = reminder.getApplicationContext();
									ArrayList<String> ids = new ArrayList<>();
									Iterator<ReminderItem> itemIterator = gridItems.iterator();

									while(itemIterator.hasNext()) {
										ReminderItem item = itemIterator.next();
										if (item != null) {
											// The item's id is the reminder id looked up in
											// preferences. Blank ids are skipped.
											String id = item.id;
											if (id != null && id.length() > 0) {
												ids.add(id);
											}
										}
									}

									if (appContext != null) {
										SharedPreferences prefs = appContext.getSharedPreferences("QuickReminderSettings", Context.MODE_PRIVATE);
										ArrayList<String> ordered = new ArrayList<>();
										// Only ids that are in activeReminders and still have
										// content are kept, in grid order, with duplicates
										// skipped.
										Set<String> existingActive = prefs.getStringSet("activeReminders", new HashSet<>());
										if (existingActive != null && !existingActive.isEmpty()) {
											Iterator<String> idIterator = ids.iterator();

											while(idIterator.hasNext()) {
												String id = idIterator.next();
												if (id != null && existingActive.contains(id) && !ordered.contains(id) && ReminderUtils.hasReminderContent(prefs, id)) {
													ordered.add(id);
												}
											}

											// Active reminders missing from the grid are appended
											// after the grid order, sorted by ReminderComparator.
											ArrayList<String> remaining = new ArrayList<>();
											Iterator<String> activeIterator = existingActive.iterator();

											while(activeIterator.hasNext()) {
												String id = activeIterator.next();
												if (id != null && !ordered.contains(id) && ReminderUtils.hasReminderContent(prefs, id)) {
													remaining.add(id);
												}
											}

											Collections.sort(remaining, new ReminderComparator(prefs, (byte)0));
											ordered.addAll(remaining);
										}

										// If activeReminders is empty or missing, ordered stays
										// empty and that empty list is what gets written.
										prefs.edit().putString("activeReminderOrder", ReminderUtils.joinIds(ordered)).apply();
										ReminderUtils.updateWidgets(appContext);
									}

									ArrayAdapter<ReminderItem> dataAdapter = reminder.adapter;
									if (dataAdapter != null) {
										dataAdapter.notifyDataSetChanged();
									}

									ReminderUtils.refreshAllNotifications(reminder.getApplicationContext());
									reminder.updateGridHeight();

								}

								reminder.dragPosition = -1;
								return true;
							}
						}
					}
				}

				// Returning false reports the drop as not consumed.
				result = false;
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				reminder.dragPosition = -1;
				result = true;
				break;
			// Returning true for other actions, including ACTION_DRAG_STARTED, keeps this view
			// receiving the drag's later events.
			default:
				result = true;
		}

		return result;
	}

	public ReminderReorderListener(QuickReminder activity) {
		this.reminder = activity;
	}
}
