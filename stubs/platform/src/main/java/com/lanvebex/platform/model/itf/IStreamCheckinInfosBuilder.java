// Stands in for the platform API: builds the files to check in.
package com.lanvebex.platform.model.itf;

public interface IStreamCheckinInfosBuilder {
	IStreamCheckinInformations buildXCAD3DAuthoringStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5, boolean master);
	IStreamCheckinInformations buildXCAD3DVisuStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5);
	IStreamCheckinInformations buildXCADAuthoringStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5, boolean master);
	IStreamCheckinInformations build2DAuthoringStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5, boolean master);
	IStreamCheckinInformations build2DVisuStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5);
	IStreamCheckinInformations buildNonCATIADocumentAuthoringStreamCheckinInfo(String target, String fileId,
			String correlationId, String baseName, String extension, String md5);
}
