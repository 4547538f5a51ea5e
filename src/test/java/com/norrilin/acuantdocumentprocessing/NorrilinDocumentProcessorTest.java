/*
 * Runs NorrilinDocumentProcessor's instance lifecycle against the shared NorrilinCloudServer:
 * create an instance, upload front and back pictures, read the processed data, delete. Each helper
 * turns one callback into a value through an AtomicReference and NorrilinCloud.await, so the tests
 * read as straight-line calls. The card sizes drawn differ per test and come back as different
 * classes. One test parses a result JSON with no server involved.
 */
package com.norrilin.acuantdocumentprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norrilin.NorrilinCloud;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantcommon.type.CardSide;
import com.norrilin.acuantdocumentprocessing.model.Classification;
import com.norrilin.acuantdocumentprocessing.model.DeleteType;
import com.norrilin.acuantdocumentprocessing.model.DocumentField;
import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult;
import com.norrilin.acuantdocumentprocessing.model.IDResult;
import com.norrilin.acuantdocumentprocessing.model.IdData;
import com.norrilin.acuantdocumentprocessing.model.IdOptions;
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.norrilin.NorrilinCloudServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NorrilinDocumentProcessorTest {
    private NorrilinCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = NorrilinCloud.start();
    }

    private String createInstance(IdOptions options) throws InterruptedException {
        AtomicReference<String> id = new AtomicReference<>();
        // A failed create stores "error <code>" instead of null, so await still returns and the
        // test fails at its server check rather than timing out.
        NorrilinDocumentProcessor.createInstance(options, (instanceId, error) -> id.set(instanceId == null ? "error " + error.errorCode : instanceId));
        return NorrilinCloud.await(id);
    }

    /** Result of an upload: the error (or none) and the classification (or none). */
    private Object[] upload(String id, Bitmap image, String barcode, IdOptions options) throws InterruptedException {
        IdData data = new IdData();
        data.setImage(image);
        data.setBarcodeString(barcode);
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The error and the classification may each be null, so both go into a non-null array for
        // await: [0] is the error, [1] the classification.
        NorrilinDocumentProcessor.uploadImage(id, data, options, (error, classification) -> result.set(new Object[]{error, classification}));
        return NorrilinCloud.await(result);
    }

    private ProcessingResult getData(String id, boolean health) throws InterruptedException {
        AtomicReference<ProcessingResult> result = new AtomicReference<>();
        NorrilinDocumentProcessor.getData(id, health, result::set);
        return NorrilinCloud.await(result);
    }

    private boolean delete(String id, DeleteType type) throws InterruptedException {
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        NorrilinDocumentProcessor.deleteInstance(id, type, deleted::set);
        return NorrilinCloud.await(deleted);
    }

    private static IdOptions side(CardSide side) {
        IdOptions options = new IdOptions();
        options.setCardSide(side);
        return options;
    }

    @Test
    public void idCardIsClassifiedReadAndDeleted() throws Exception {
        String id = createInstance(new IdOptions());
        assertTrue(server.hasInstance(id));

        // An 856 × 540 front, about 1.59:1, is class 4 with two supported images, the second one's
        // "Side" being 1.
        Object[] front = upload(id, NorrilinCloud.card(856, 540), null, side(CardSide.Front));
        assertNull(front[0]);
        Classification classification = (Classification) front[1];
        assertEquals(4, classification.type.Class);
        assertEquals(2, classification.type.supportedImages.size());
        assertEquals(1, classification.type.supportedImages.get(1).get("Side"));

        // The barcode lines carry DOE, JANE and 123456789, which the read fields show later. A
        // back upload returns neither an error nor a classification.
        Object[] back = upload(id, NorrilinCloud.card(856, 540), "DCSDOE\nDACJANE\nDAQ123456789", side(CardSide.Back));
        assertNull(back[0]);
        assertNull(back[1]);

        ProcessingResult result = getData(id, false);
        assertNull(result.error);
        IDResult idResult = (IDResult) result;
        assertEquals(id, idResult.instanceID);
        Map<String, DocumentField> fields = new HashMap<>();
        // Fields are indexed by key, so a repeated key keeps the last field read.
        for (DocumentField field : idResult.fields.dataFieldReferences) fields.put(field.key, field);
        assertEquals("DOE", fields.get("Surname").value);
        assertEquals("123456789", fields.get("Document Number").value);
        assertEquals("uri", fields.get("Photo").type);
        assertEquals("JANE DOE", idResult.biographic.fullName);
        assertEquals(2, idResult.images.size());

        // The first delete succeeds and removes the instance from the server; a second delete of
        // the same id reports false.
        assertTrue(delete(id, DeleteType.ID));
        assertFalse(server.hasInstance(id));
        assertFalse(delete(id, DeleteType.ID));
    }

    @Test
    public void documentOfNoKnownShapeIsNotClassified() throws Exception {
        String id = createInstance(new IdOptions());
        // A 600 × 600 square gets error -20 and still comes back with a classification, of class
        // 0.
        Object[] front = upload(id, NorrilinCloud.card(600, 600), null, side(CardSide.Front));
        assertEquals(-20, ((Error) front[0]).errorCode);
        assertEquals(0, ((Classification) front[1]).type.Class);
    }

    @Test
    public void passportNeedsNoBack() throws Exception {
        String id = createInstance(new IdOptions());
        // A 1250 × 880 front, about 1.42:1, is class 1 with one supported image, so no back is
        // uploaded.
        Object[] front = upload(id, NorrilinCloud.card(1250, 880), null, side(CardSide.Front));
        assertNull(front[0]);
        assertEquals(1, ((Classification) front[1]).type.Class);
        assertEquals(1, ((Classification) front[1]).type.supportedImages.size());
    }

    @Test
    public void failuresReachTheListenersAsErrors() throws Exception {
        // An unknown instance gives -16 on read and -14 on upload, whether or not an image is
        // attached.
        assertEquals(-16, getData("no-such-instance", false).error.errorCode);
        assertEquals(-14, ((Error) upload("no-such-instance", NorrilinCloud.card(856, 540), null, side(CardSide.Front))[0]).errorCode);
        assertEquals(-14, ((Error) upload("no-such-instance", null, null, side(CardSide.Front))[0]).errorCode);
    }

    @Test
    public void datesWithAWestOfGreenwichOffsetAreRead() {
        // The date is a millisecond count with a -0500 offset. The expected day-month-year string
        // is that count's day in UTC, so the offset west of Greenwich does not move it back a day.
        IDResult result = IDResult.initWithJsonString(
                "{\"Biographic\": {\"BirthDate\": \"/Date(631152000000-0500)/\"}}");
        assertEquals("01-01-1990", result.biographic.birthDate);
    }

    @Test
    public void healthCardIsUploadedReadAndDeleted() throws Exception {
        IdOptions options = new IdOptions();
        // The same health-card options serve both create and upload, and no card side is set.
        options.setHealthCard(true);
        String id = createInstance(options);

        Object[] front = upload(id, NorrilinCloud.card(856, 540), null, options);
        assertNull(front[0]);
        // A health-card upload returns neither an error nor a classification.
        assertNull(front[1]);

        HealthInsuranceCardResult result = (HealthInsuranceCardResult) getData(id, true);
        assertNull(result.error);
        assertEquals(id, result.instanceID);
        // Only the front was uploaded, so its URI ends in /Image?side=0 and the back URI is empty.
        assertTrue(result.frontImageUri.endsWith("/Image?side=0"));
        assertEquals("", result.backImageUri);

        assertTrue(delete(id, DeleteType.MedicalCard));
        // After a MedicalCard delete, reading the instance gives -19.
        assertEquals(-19, getData(id, true).error.errorCode);
    }
}
