/*
 * Records the spreadsheet model behind a report: its temporary export file name and a set of ds
 * file names. The data goes in and out of a Book element with a Model child and optional DsFiles.
 * exportFile converts the temporary file into a KDS entry in the zip, and endCleanFiles deletes
 * the temporary file when the package is complete.
 */
package kd.bos.mservice.extreport.imexport.model.extreport;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDFException;
import com.dornemex.cosmic.ctrl.kdf.util.kdfsax.KDFSAXException;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.io.kds.BookToKds;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.util.KDSDataOutputStream;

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

public class ExtReportBookObject {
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
     * Throws if the Model child is missing. An absent DsFiles keeps the current set, which is null
     * for a new object. A present but empty DsFiles gives an empty set, and a Ds without a file
     * attribute adds a null name.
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
     * Writes the package-side name derived from the report id (id "a1" becomes "a1.kds") rather
     * than the temporary file name, so an import reads back the name of the zip entry.
     */
    public Element toXml(String extReportID) {
        Element bookElement = new Element("Book");
        Element modelElement = new Element("Model");
        modelElement.setAttribute("file", getBookFileName(extReportID));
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

    private String getBookFileName(String extReportID) {
        return extReportID + ".kds";
    }

    /**
     * Deletes the file named by bookFileName from the export temporary area.
     */
    public void endCleanFiles() {
        ImExportUtil.deleteFile(bookFileName, QingTempFileType.EXPORT);
    }

    /**
     * An absent temporary file is skipped silently. Otherwise the bytes are read whole, unpacked
     * into a Book and written through a KDS output stream into a new entry model/<id>.kds, with
     * File.separator giving a backslash on Windows. Any exception is logged and rethrown as
     * IOException, so a broken file stops the export.
     */
    public void exportFile(String extReportID, ZipOutputStream zos) throws IOException {
        String boxFilePath = "model" + File.separator + getBookFileName(extReportID);
        InputStream inputStream = null;
        try {
            IQingFileVisitor file = FileFactory.newFileVisitor(QingTempFileType.EXPORT, bookFileName);
            if (file.exists()) {
                inputStream = file.getInputStream();

                Book book = BookIOUtil.unpack(ImExportUtil.parseInputStream2Bytes(inputStream));
                BookToKds btk = new BookToKds();

                zos.putNextEntry(new ZipEntry(boxFilePath));
                KDSDataOutputStream dataOutputStream = new KDSDataOutputStream(zos);
                btk.export(book, dataOutputStream);
                zos.flush();
            }
        } catch (KDFException e) {
            LogUtil.error("error:", e);
            throw new IOException(e);
        } catch (KDFSAXException e) {
            LogUtil.error("error:", e);
            throw new IOException(e);
        } catch (Exception e) {
            LogUtil.error("error:", e);
            throw new IOException(e);
        } finally {
            CloseUtil.close(inputStream);
        }
    }
}
