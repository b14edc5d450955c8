// Stand-in for the jPCT 3D engine's texture registry: names to textures and their ids.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class TextureManager {
	private static final TextureManager instance = new TextureManager();
	private List<String> names = new ArrayList<String>();
	private List<Texture> textures = new ArrayList<Texture>();

	public static TextureManager getInstance() {
		return instance;
	}

	public synchronized void addTexture(String name, Texture texture) {
		names.add(name);
		textures.add(texture);
	}

	/** Null for a name never added. */
	public synchronized Texture getTexture(String name) {
		int id = getTextureID(name);
		return id < 0 ? null : textures.get(id);
	}

	/** -1 for a name never added. */
	public synchronized int getTextureID(String name) {
		return names.indexOf(name);
	}

	public synchronized void flush() {
		names.clear();
		textures.clear();
	}
}
