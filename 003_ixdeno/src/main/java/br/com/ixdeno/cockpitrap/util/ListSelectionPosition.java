/*
 * Adds type-ahead selection to an SWT List. Every key press passes its character to select. select
 * collects the keys typed within 800 ms into a word, then selects the first item whose start, or
 * whose text after the first ":", matches that word case-insensitively. The list is selected at
 * once and again through asyncExec. The ServerPushSession started here lets RAP deliver that
 * asynchronous UI change to the browser.
 */
package br.com.ixdeno.cockpitrap.util;

import java.util.Calendar;

import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.List;

public class ListSelectionPosition  {
	private List list;
	private int position;
	/**
	 * lasttime is reset only when a new word starts, so the 800 ms window counts from the word's
	 * first letter. Keys at 0, 300 and 700 ms form "abc", and a key at 900 ms starts a new word.
	 */
	private long elapsedtime = 800;
	private long lasttime = 500;
	private int poscheck;
	private String typedword;
	private int init = 0;
	
	public ListSelectionPosition(final List list){
		this.position = 0;
		this.list = list;
		this.lasttime = Calendar.getInstance().getTimeInMillis();
		this.typedword = "";
		
		ServerPushSession s = new ServerPushSession();
		s.start();
		
		list.addKeyListener(new KeyListener(){

			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				ListSelectionPosition.this.select(new String(new char[]{e.character}));
			}

			
		});
	}
	
	public void select(String letter) {
		long currenttime = Calendar.getInstance().getTimeInMillis();
		boolean newkeypressed = false;
		//if more than 800ms has elapsed between calls, ignore typedword
		if ((currenttime - this.lasttime) > this.elapsedtime) {
			newkeypressed = true;
			this.lasttime = currenttime;
		}
		if (newkeypressed) {
			this.typedword = letter;
			this.poscheck = 0;
		} else {
			this.typedword += letter;
			// poscheck is the index of the last typed letter, so prefixes of length poscheck+1
			// line up with typedword.
			this.poscheck++;
		}
		System.out.println("Letter selected:" + letter + " word: " + this.typedword );
		
		String[] items = this.list.getItems();
		init = 0;
		for (int i = init; i < items.length; i++) {
			if (items[i].equals("Todos")) {
				items[i] += ": Todos";
			}
			String sub = items[i].substring(0, poscheck + 1);
			String sub2 = items[i].split(":")[1].trim().substring(0, poscheck + 1);
			if (sub.toLowerCase().equals(this.typedword.toLowerCase()) || sub2.toLowerCase().equals(this.typedword.toLowerCase())) {
				// If the match is already selected, the loop goes on and looks for a later
				// matching item.
				if (this.position != i) {
					this.position = i;
					this.list.select(this.position);	
					list.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								ListSelectionPosition.this.list.select(ListSelectionPosition.this.position);	
								ListSelectionPosition.this.list.redraw();
							}
						});
					return;
				} else
					init = position + 1;
			}
		}
	}

	
}
