package com.zenmeno.bracelet.utils.androidplayer;

import android.os.Handler;
import android.os.Looper;

import com.zenmeno.bracelet.utils.androidplayer.actions.property.PropertyAction;
import com.zenmeno.bracelet.utils.androidplayer.listeners.PlayerEndListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays animations in steps: the actions added between two then() calls run together, and each
 * step starts when the longest action of the step before has ended. play() first puts every view
 * in its start state.
 */
public class Player {
	private final List<List<PropertyAction>> steps = new ArrayList<List<PropertyAction>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerEndListener endListener;

	private Player() {
		steps.add(new ArrayList<PropertyAction>());
	}

	public static Player init() {
		return new Player();
	}

	public Player animate(PropertyAction action) {
		steps.get(steps.size() - 1).add(action);
		return this;
	}

	public Player then() {
		steps.add(new ArrayList<PropertyAction>());
		return this;
	}

	public Player setPlayerEndListener(PlayerEndListener endListener) {
		this.endListener = endListener;
		return this;
	}

	public void play() {
		for (List<PropertyAction> step : steps) {
			for (PropertyAction action : step) {
				action.init(action.getView());
			}
		}
		playStep(0);
	}

	private void playStep(final int index) {
		if (index >= steps.size()) {
			if (endListener != null) {
				endListener.onEnd();
			}
			return;
		}
		long longest = 0;
		for (PropertyAction action : steps.get(index)) {
			action.animate(action.getView());
			longest = Math.max(longest, action.getDuration());
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playStep(index + 1);
			}
		}, longest);
	}
}
