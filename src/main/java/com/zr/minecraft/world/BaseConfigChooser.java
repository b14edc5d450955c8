/*
 * Picks an EGL framebuffer configuration for a GL surface. The base class asks EGL for every
 * config that meets an attribute list and passes them to a subclass's pickConfig.
 * ComponentConfigChooser builds that list from six channel sizes and keeps the config whose colour
 * sizes are closest to the request. DepthConfigChooser applies a preset with an optional 16-bit
 * depth buffer.
 */
package com.zr.minecraft.world;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements ConfigChooser {
	/**
	 * Attribute list in EGL's key/value form, closed by EGL_NONE; eglChooseConfig treats each size
	 * as a minimum.
	 */
	protected int[] configSpec;
	
	public BaseConfigChooser(int[] configSpec) {
        this.configSpec = configSpec;
    }
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[]		num_config = new int[1];
        
        // The first pass passes a null array and learns only how many configs match, so the second
        // pass can size the array exactly.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        int numConfigs = num_config[0];
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        // A null result means no candidate passed the subclass's own filter, and it is reported
        // like an empty match.
        EGLConfig config = pickConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }
    
    abstract EGLConfig pickConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
    
    public static class ComponentConfigChooser extends BaseConfigChooser {
        protected int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;
        /**
         * One-slot output buffer shared by every getAttrib call on this instance.
         */
        private int[] configValue = new int[1];

        public ComponentConfigChooser(	int redSize, int greenSize, int blueSize, int alphaSize,
        								int depthSize, int stencilSize) {
            super(new int[] {
                    EGL10.EGL_RED_SIZE, redSize,
                    EGL10.EGL_GREEN_SIZE, greenSize,
                    EGL10.EGL_BLUE_SIZE, blueSize,
                    EGL10.EGL_ALPHA_SIZE, alphaSize,
                    EGL10.EGL_DEPTH_SIZE, depthSize,
                    EGL10.EGL_STENCIL_SIZE, stencilSize,
                    EGL10.EGL_NONE});
            this.redSize 	= redSize;
            this.greenSize 	= greenSize;
            this.blueSize 	= blueSize;
            this.alphaSize 	= alphaSize;
            this.depthSize 	= depthSize;
            this.stencilSize = stencilSize;
        }
        
        /**
         * Returns defaultValue when the query fails, so a failed depth lookup reads as 0 and
         * rejects the config whenever depth is requested.
         */
        private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        	if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
    			return configValue[0];
            }
            return defaultValue;
        }
        
        /**
         * Keeps configs whose depth and stencil reach the requested sizes, then returns the one
         * with the smallest summed colour difference, or null if none passes. Only a strictly
         * lower score replaces the current pick, so on a tie the earlier config wins. Asking for
         * 5/6/5/0, a 5/6/5/0 config scores 0 and an 8/8/8/8 config scores 3+2+3+8=16.
         */
        @Override public EGLConfig pickConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        	EGLConfig	ret = null;
        	int			score = 1000;
        	int			r, g, b, alpha,
        				depth, stencil;
        	
            for (EGLConfig config : configs) {
                depth 	= getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                stencil = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                
                if (depth >= depthSize && stencil >= stencilSize) {
                    r = getAttrib(egl, display,	config, EGL10.EGL_RED_SIZE, 0);
                    g = getAttrib(egl, display,	config, EGL10.EGL_GREEN_SIZE, 0);
                    b =  getAttrib(	egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    alpha =  getAttrib(	egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    
                    int d =  Math.abs(r - redSize) +
                    		 Math.abs(g - greenSize ) +
                             Math.abs(b - blueSize) +
                             Math.abs(alpha - alphaSize);
                    if (d < score) {
                        score = d;
                        ret = config;
                    }
                }
            }
            return ret;
        }
    }
    
    public static class DepthConfigChooser extends ComponentConfigChooser {
        public DepthConfigChooser(boolean useDepth) {
            // EGL is asked for at least 4 bits per colour channel, while the fields set below make
            // scoring prefer an exact 5/6/5 layout with no alpha.
            super(4, 4, 4, 0, useDepth ? 16 : 0, 0);
            this.redSize 	= 5;
            this.greenSize 	= 6;
            this.blueSize 	= 5;
        }
    }
}
