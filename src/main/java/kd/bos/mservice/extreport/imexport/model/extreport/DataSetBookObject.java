/*
 * Describes the model file of one data set: the name of its temporary export file and a set of ds
 * file names. It maps these to and from a Book element. It copies the temporary file into the zip
 * under model, using a .kdsql name derived from the data set id, and it deletes the temporary file
 * on cleanup.
 */
package kd.bos.mservice.extreport.imexport.model.extreport;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.extreport.imexport.util.ImExportUtil;

import org.jdom.Element;

public class DataSetBookObject {
    private String bookFileName;
    private Set<String> dsFileNames;

    public String getBookFileName() {
        return bookFileName;
    }

    public void setBookFileName(String bookFileName) {
        this.bookFileName = bookFileName;
    }

    public Set<String> getDsFileNames() {
        return dsFileNames;
    }

    public void setDsFileNames(Set<String> dsFileNames) {
        this.dsFileNames = dsFileNames;
    }


    /**
     * Requires a Model child, or the attribute read fails on null. A DsFiles element with no Ds
     * children yields an empty set rather than null, so toXml then writes an empty DsFiles
     * element.
     */
    public void fromXml(Element bookElement, String type, String version) {
        Element modelElement = bookElement.getChild("Model");
        bookFileName = modelElement.getAttributeValue("file");
        Element dsFilesElement = bookElement.getChild("DsFiles");
        if (dsFilesElement != null) {
            List<Element> dsElements = dsFilesElement.getChildren("Ds");
            if (dsElements != null) {
                dsFileNames = new HashSet<>(16);
                for (Element dsElement : dsElements) {
                    dsFileNames.add(dsElement.getAttributeValue("file"));
                }
            }
        }
    }

    /**
     * The file attribute comes from the data set id: for example, "d7" gives "d7.kdsql", which is
     * also the entry name exportFile uses. bookFileName itself never appears in the XML.
     */
    public Element toXml(String dataSetID) {
        Element bookElement = new Element("Book");
        Element modelElement = new Element("Model");
        modelElement.setAttribute("file", getBookFileName(dataSetID));
        bookElement.addContent(modelElement);
        if (dsFileNames != null) {
            Element dsFilesElement = new Element("DsFiles");
            for (String fileName : dsFileNames) {
                Element dsElement = new Element("Ds");
                dsElement.setAttribute("file", fileName);
                dsFilesElement.addContent(dsElement);
            }
            bookElement.addContent(dsFilesElement);
        }
        return bookElement;
    }

    private String getBookFileName(String dataSetID) {
        return dataSetID + ".kdsql";
    }

    public void endCleanFiles() {
        ImExportUtil.deleteFile(bookFileName, QingTempFileType.EXPORT);
    }

    /**
     * The bytes are copied unchanged. As with the book objects, an IOException here reaches the
     * caller and stops the package export.
     */
    public void exportFile(String dataSetID, ZipOutputStream zos) throws IOException {
        // A missing temporary file writes no entry and raises nothing. Unlike the book objects,
        // this method has no catch, so runtime exceptions from the file layer also pass through
        // without being logged or wrapped.
        String boxFilePath = "model" + File.separator + getBookFileName(dataSetID);
        InputStream inputStream = null;
        try {
            IQingFileVisitor file = FileFactory.newFileVisitor(QingTempFileType.EXPORT, bookFileName);
            if (file.exists()) {
                inputStream = file.getInputStream();
                zos.putNextEntry(new ZipEntry(boxFilePath));
                IOUtil.copy(inputStream, zos);
                zos.flush();
            }
        } finally {
            if (inputStream != null) {
                CloseUtil.close(inputStream);
            }
        }
    }
}
