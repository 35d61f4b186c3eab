/*
 * Builds GLSL shader source strings. Fixed pass-through and YUV shaders come from constant text,
 * and ES 3.0 filter shaders are generated from six integers copied out of a FilterConfig. Callers
 * get the single shared instance, call configure, then build. Until configure runs, every size
 * field is zero. The gradient vertex shader emits a coords array of kernelSize+2 texel offsets,
 * and both generated fragment shaders read that array by index, so the vertex and fragment shaders
 * must be built from the same configuration.
 */
package com.filter.shader;

import com.filter.engine.config.FilterConfig;
import com.filter.engine.config.FrameSink;

import java.util.Locale;

public class ShaderSources {
	
	/**
	 * Created on first getInstance call and shared by every caller, so a configure call by one
	 * caller changes what any other caller builds next.
	 */
	private static ShaderSources instance;
	
	/**
	 * These sizes are written only by configure and are read each time a shader is built. The
	 * gradient kernel loops expect an odd kernelSize: with 4 the index (2+2)*4+2+2=20 passes the
	 * 16-slot array.
	 */
	private int scale, kernelSize;  //user defined shader variables
	private int zoomSize; // user defined shader variables
	private int levelCount; // user defined shader variables
	private int binCount; // user defined shader variables
	private int binSize; // user defined shader variables
	
	private FrameSink target;
	
	//MARK:- System Shaders
	
	private final String vertexShaderSimple = " attribute vec4 position;\n attribute vec2 texCoord;\n \n varying vec2 texCoordVarying;\n \n void main()\n {\n    gl_Position = position;\n    texCoordVarying = texCoord;\n }";
	private final String vertexShaderMatrix = " attribute vec4 position;\n attribute vec4 texCoord;\n \n varying vec2 texCoordVarying;\n \n uniform mat4 texMatrix;\n \n void main()\n {\n    gl_Position = position;\n    texCoordVarying = (texMatrix * texCoord).xy;\n }";
	
	private final String fragmentShaderPlain = " varying highp vec2 texCoordVarying;\n precision mediump float;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     gl_FragColor = texture2D(inputImageTexture, texCoordVarying);\n }";
	/**
	 * Shifts luma down by 16/255 and chroma by 0.5 before the matrix multiply, reading chroma from
	 * the r and a channels of the UV texture.
	 */
	private final String fragmentShaderYuv = "varying highp vec2 texCoordVarying;\n precision mediump float;\n \n uniform sampler2D SamplerY;\n uniform sampler2D SamplerUV;\n uniform mat3 colorConversionMatrix;\n \n void main()\n {\n    mediump vec3 yuv;\n    lowp vec3 rgb;\n    \n    // Subtract constants to map the video range start at 0\n    yuv.x = (texture2D(SamplerY, texCoordVarying).r - (16.0/255.0));\n    yuv.yz = (texture2D(SamplerUV, texCoordVarying).ra - vec2(0.5, 0.5));\n    \n    rgb = colorConversionMatrix * yuv;\n    \n    gl_FragColor = vec4(rgb,1);\n }";
	private final String fragmentShaderExternal = "#extension GL_OES_EGL_image_external : require\nvarying highp vec2 texCoordVarying;\n \n uniform samplerExternalOES inputImageTexture;\n uniform mediump mat3 colorConversionMatrix;\n \n void main()\n {\n     mediump vec3 yuv = colorConversionMatrix * texture2D(inputImageTexture, texCoordVarying).rgb;\n     yuv.yz = yuv.yz + vec2(0.5, 0.5);\n     \n     gl_FragColor = vec4(yuv, 1);\n }";
	
	private ShaderSources() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ShaderSources getInstance(){
		if(instance == null){
			instance = new ShaderSources();
		}
		return instance;
	}

	/**
	 * Only integers and the sink reference are copied. Strings built earlier keep their old sizes,
	 * so rebuild after reconfiguring.
	 */
	public void configure(FilterConfig filterConfig, FrameSink target){
		this.scale = filterConfig.getScale();
		this.kernelSize = filterConfig.getKernelSize();
		this.zoomSize = filterConfig.getZoomSize();
		this.levelCount = filterConfig.getLevelCount();
		this.binCount = filterConfig.getBinCount();
		this.binSize = filterConfig.getBinSize();
		this.target = target;
	}
	
	public String getVertexShaderSimple() {
		return vertexShaderSimple;
	}

	public String getVertexShaderMatrix() {
		return vertexShaderMatrix;
	}

	public String getFragmentShaderPlain() {
		return fragmentShaderPlain;
	}
	
	/**
	 * Copies the external OES texture, bound to the uniform named sampler2d, straight to the
	 * output.
	 */
	public String getExternalFragmentShader(){
		return " #extension GL_OES_EGL_image_external : require\n precision mediump float;\n \n varying vec2 texCoordVarying;\n \n uniform samplerExternalOES sampler2d;\n \n void main() {\n     gl_FragColor  = texture2D(sampler2d, texCoordVarying);\n}";
	}

	/**
	 * Multiplies the sampled RGB by colorConversionMatrix and adds 0.5 to the two chroma
	 * components, so the output holds YUV rather than RGB.
	 */
	public String getYuvExternalFragmentShader() {
		return "#extension GL_OES_EGL_image_external : require\nvarying highp vec2 texCoordVarying;\n \n uniform samplerExternalOES inputImageTexture;\n uniform mediump mat3 colorConversionMatrix;\n \n void main()\n {\n     mediump vec3 yuv = colorConversionMatrix * texture2D(inputImageTexture, texCoordVarying).rgb;\n     yuv.yz = yuv.yz + vec2(0.5, 0.5);\n     \n     gl_FragColor = vec4(yuv, 1);\n }";
	}
	
	//MARK:- Custom Shaders
	public String buildGradientVertexShader(){
		 String vertexShader = String.format("#version 300 es\n"+
			"     layout(location = 0) in vec4 position;\n"+
			"     layout(location = 1) in vec2 texCoord;\n"+
			"     \n"+
			"     uniform float texelWidth;\n"+
			"     uniform float texelHeight;\n"+
			"     \n"+
			"     out vec2 texCoordVarying;\n"+
			"     out vec2 coords[%d];\n"+
			"     \n"+
			"     void main()\n"+
			"     {\n"+
			"     gl_Position = position;\n"+
			"     texCoordVarying = texCoord;\n"+
			"     \n", kernelSize+2);
		 
		 // Odd kernelSize 3 gives half 1, so y runs -2..2, filling coords[0..4], which is
		 // kernelSize+2 entries.
		 int halfKernelSize = kernelSize/2;
		 
		 for (int y = (-halfKernelSize-1); y <= (halfKernelSize+1); y++) {
		 	// Each entry moves x and y by the same step, so consumers form a grid point by taking
		 	// .x from one entry and .y from another. Locale.US keeps a decimal point in the
		 	// floats.
		 	vertexShader += String.format(Locale.US, "coords[%d] = vec2(texCoord.x + %f * texelWidth, texCoord.y + %f * texelHeight);\n", y+halfKernelSize+1,(float)y,(float)y);
		 }
		 
		 vertexShader += "}\n";

		return vertexShader;
	}
	
	public String buildGradientFragmentShader(){
		float[] kernels = new float[kernelSize*kernelSize];
		
		
		// Rounds kernelSize² up to a multiple of three, giving the number of RGB texels that hold
		// one kernel's weights. For a 3x3 kernel that is (9+2)/3=3.
		int numberIn3Channels = (kernelSize*kernelSize+3-1)/3;
		// Width of one filter-texture row in texels: one kernel per scale² pixel phase. With scale
		// 2 and kernel 3 it is 3*2*2=12, so scaleKernel is 1/12.
		float numberAll = numberIn3Channels*scale*scale;
		float scaleKernel = 1/numberAll;
		// Normalizes the row index over the levelCount*binCount*binSize rows indexed by locationY.
		float scaleMask = 1.0f/((binSize*binCount)*levelCount);
		
		String gradientShader = String.format(" #version 300 es\n"+
			"     precision mediump float;\n"+
			"     \n"+
			"     uniform sampler2D SamplerYUV;\n"+
			"     uniform sampler2D SamplerFilter;\n"+
			"     \n"+
			"     uniform highp float texelWidth;\n"+
			"     uniform highp float texelHeight;\n"+
			"     \n"+
			"     in highp vec2 texCoordVarying;\n"+
			"     in highp vec2 coords[%d];\n"+
			"     \n"+
			"     layout(location = 0) out vec4 o_fragColor;\n"+
			"     \n"+
			"     void main()\n"+
			"     {\n"+
			"         const float pi = 3.14159;\n"+
			"         \n"+
			"         mediump vec3 yuv;\n"+
			"         lowp vec3 rgb;\n"+
			"         \n"+
			"         float gradX = 0.0;\n"+
			"         float gradY = 0.0;\n"+
			"         float gradientX2 = 0.0;\n"+
			"         float gradientY2 = 0.0;\n"+
			"         float gradientXY = 0.0;\n"+
			"         \n"+
			"         float theta;\n"+
			"         float uu;\n"+
			"         float lamda;\n"+
			"         float tt;\n"+
			"         \n",kernelSize+2);
		
		int offset = kernelSize/2;
		
		// calculate a normalized Gaussian kernel
		float sum = 0.0f;
		// Unnormalized Gaussian with sigma 1. For a 3x3 kernel the centre weight is 1, edges are
		// e^-0.5≈0.607 and corners e^-1≈0.368.
		float amplitude = 1.0f;
		float sigma = 1.0f;
	
		for (int i = -offset; i <= offset; ++i) {
			for (int j = -offset; j <= offset; ++j) {
				double weight = amplitude * Math.exp(-(i*i+j*j) / (2.0f*sigma*sigma));
				kernels[(i+offset)*kernelSize+j+offset] = (float)weight;
				sum = (float)(sum + weight);
			}
		}

		// Dividing by the total, about 4.899 in the 3x3 case, makes the weights sum to 1.
		for (int i = 0; i < kernels.length; i++) {
			kernels[i] /= sum;
		}
		
		for (int y = 0; y < kernelSize; ++y) {
			for (int x = 0; x < kernelSize; ++x) {
				// For cell (x,y), gradX differences the columns either side (coords x+2 and x at
				// row y+1), and gradY the rows either side. The +1 shift skips the extra coords
				// entry at each end. The products are accumulated as a Gaussian-weighted structure
				// tensor.
				gradientShader += String.format(Locale.US, "gradX = (texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y)).x - texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y))).x;\n         gradY = (texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y)).x - texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y))).x;\n         gradientXY += gradX * gradY * %f;\n         gradientX2 += gradX * gradX * %f;\n         gradientY2 += gradY * gradY * %f;\n         \n",x+2, y+1, x, y+1, x+1, y+2,  x+1, y, kernels[x+y*kernelSize],kernels[x+y*kernelSize],kernels[x+y*kernelSize]);
			}
		}
		
		// Takes the tensor's eigenvalues. theta quantizes the dominant angle into 1..levelCount
		// bins, lamda quantizes strength, and uu quantizes coherence times binCount. tt gives the
		// pixel phase 0..scale²-1 from its position modulo scale. locationY combines theta, lamda
		// and uu into a row as (theta-1)*binSize*binCount + (lamda-1)*binSize + uu.
		gradientShader += String.format(Locale.US, "gradientXY /= 4.0;\n         gradientX2 /= 4.0;\n         gradientY2 /= 4.0;\n         float maxV = (gradientX2 + gradientY2 + sqrt((gradientX2 - gradientY2) * (gradientX2 - gradientY2) + 4.0 * gradientXY * gradientXY)) / 2.0;\n         float minV = (gradientX2 + gradientY2 - sqrt((gradientX2 - gradientY2) * (gradientX2 - gradientY2) + 4.0 * gradientXY * gradientXY)) / 2.0;\n         \n         theta = atan(maxV - gradientX2, gradientXY);\n         if (theta < 0.0) {\n             theta += pi;\n         }\n         theta = floor(theta / pi * %f) + 1.0;\n         if (theta > %f) {\n             theta = %f;\n         }\n         \n         highp vec2 sqrtV = sqrt(vec2(maxV, minV));\n         lamda = floor(sqrtV.x / 0.05 * %f) + 1.0;\n         if (lamda > %f) {\n             lamda = %f;\n         }\n         \n         uu = floor(abs((sqrtV.x - sqrtV.y) / (sqrtV.x + sqrtV.y + 0.000001)) * %f);\n         \n         tt = floor(mod(texCoordVarying.x / texelWidth, %f)) * %f + floor(mod(texCoordVarying.y / texelHeight, %f));\n         \n         float locationY = (theta - 1.0) * %f * %f + (lamda - 1.0) * %f + uu;\n         \n         float sum = 0.0;\n         \n",
				(float)levelCount,
				(float)levelCount,
				(float)levelCount,
				(float)binSize,
				(float)binCount,
				(float)binCount,
				(float)binCount, 
				(float)scale, 
				(float)scale, 
				(float)scale, 
				(float) (binSize),
				(float) (binCount),
				(float) (binSize));
		
		// Each kernel cell's luma is weighted by a filter-texture value. The column is tt's block
		// plus texel index/3, sampled at the texel centre, and the channel is index%3. In a 3x3
		// kernel, index 4 reads texel 1, channel 1.
		for (int y = 0; y < kernelSize; ++y) {
			for (int x = 0; x < kernelSize; ++x) {
				int index = x+y*kernelSize;
				gradientShader += String.format(Locale.US, "sum += texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y)).x * texture(SamplerFilter, vec2((tt * %f + %f) * %f, (locationY + 0.5) * %f))[%d];\n\n",
						x+1, y+1, (float)numberIn3Channels, index/3+0.5, scaleKernel, scaleMask, index%3);
			}
		}
		
		gradientShader += "\n";
		// The filtered luma goes to red only; the other channels are constant.
		gradientShader += "o_fragColor = vec4(sum, 0, 0, 1);\n}\n";
		
		return gradientShader;
	}
	
	/**
	 * Counts, over a zoomSize square centred in coords, the neighbours whose "not brighter than
	 * centre+0.008" test differs between the two textures. That count sets how much original luma
	 * to mix into the zoom texture's luma. The centre cell compares each texture with itself and
	 * always agrees, so at most zoomSize²-1 cells count.
	 */
	public String buildZoomFragmentShader(){
		 String zoomShader = String.format("#version 300 es\n"+
			"     precision mediump float;\n"+
			"     \n"+
			"     uniform sampler2D SamplerYUV;\n"+
			"     uniform sampler2D SamplerZoom;\n"+
			"     \n"+
			"     uniform mat3 colorConversionMatrix;\n"+
			"     \n"+
			"     in highp vec2 texCoordVarying;\n"+
			"     in highp vec2 coords[%d];\n"+
			"     \n"+
			"     layout(location = 0) out vec4 o_fragColor;\n"+
			"     \n"+
			"     void main()\n"+
			"     {\n"+
			"         \n"+
			"         mediump vec3 yuv;\n"+
			"         lowp vec3 rgb;\n"+
			"         lowp float mask = 0.0;\n"+
			"         bool mask1;\n"+
			"         bool mask2;\n"+
			"         \n", kernelSize+2);
		 
		 for (int y = 0; y < zoomSize; ++y) {
			 for( int x = 0; x < zoomSize; ++x){
				 // Adding (kernelSize-zoomSize)/2+1 centres the window inside coords. With
				 // kernelSize 5 and zoomSize 3, indices 2..4 are read out of 0..6.
				 zoomShader += String.format("         mask1 = texture(SamplerYUV, vec2(coords[%d].x, coords[%d].y)).x < texture(SamplerYUV, texCoordVarying).x + 0.008;\n         mask2 = texture(SamplerZoom, vec2(coords[%d].x, coords[%d].y)).x < texture(SamplerZoom, texCoordVarying).x + 0.008;\n         if (mask1 != mask2) {\n             mask += 1.0;\n         }\n         \n", x+1+(kernelSize-zoomSize)/2,y+1+(kernelSize-zoomSize)/2,x+1+(kernelSize-zoomSize)/2,y+1+(kernelSize-zoomSize)/2);
			 }
		 }
		 
		 zoomShader += "\n";
		// Dividing by zoomSize²-1 keeps the weight between 0 and 1. Full disagreement keeps the
		// SamplerYUV luma, and none keeps the SamplerZoom luma.
		zoomShader += String.format(Locale.US, "         lowp float weight = mask / %f;\n         float y = texture(SamplerYUV, texCoordVarying).x * weight + texture(SamplerZoom, texCoordVarying).x * (1.0 - weight);\n         \n", (float)(zoomSize * zoomSize-1));
		
		// Chroma comes from the g and b channels of SamplerYUV, recentred by 0.5 before the matrix
		// converts it to RGB.
		zoomShader +="         yuv.x = y;\n         yuv.yz = (texture(SamplerYUV, texCoordVarying).gb - vec2(0.5, 0.5));\n         \n         rgb = colorConversionMatrix * yuv;\n         \n         o_fragColor = vec4(rgb,1);\n     }\n";
		 
		 return zoomShader;
	}

}
