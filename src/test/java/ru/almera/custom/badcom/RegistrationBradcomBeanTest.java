/*
 * Drives RegistrationBradcomBean the way its page would: set fields, call findContract or
 * registration, then read the step, result text and exported card. open builds a fresh bean before
 * each test, so no field set in one test carries into another. Forms supplies the uploads, runs
 * each validator against mocked page objects, and reads the card back as text from the PDF the
 * export writes. The last test swaps in a recording registrationService, so its registration never
 * reaches the billing data.
 */
package ru.almera.custom.badcom;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.awt.Dimension;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.almera.custom.Forms;
import ru.almera.custom.badcom.registration.RegistrationBradcomService;
import ru.seltevo.almera.kernel.common.AbstractBean;
import ru.seltevo.bgbilling.common.BGException;

/**
 * Each test opens the form as the host does: its services and request joined to the billing stand-in.
 */
public class RegistrationBradcomBeanTest
{
    private RegistrationBradcomBean bean;

    @Before
    public void open() throws Exception
    {
        // create fills the bean's injected service fields and runs init once, as the host does,
        // before any setter is called.
        bean = AbstractBean.create( RegistrationBradcomBean.class );
    }

    @Test
    public void findContractByPhone() throws Exception
    {
        bean.setPhone( "89001112233" );
        bean.findContract();
        assertEquals( "1", bean.getPhoneN() );
        assertEquals( 1, bean.getStep() );

        // An unknown number leaves phoneN empty; the step is not checked for this case.
        bean.setPhone( "80000000000" );
        bean.findContract();
        assertEquals( "", bean.getPhoneN() );
    }

    @Test
    public void registrationSkipsNotImageAndCardIsOfNewContract() throws Exception
    {
        bean.setPatternId( "3" );
        // Entered with its dash mask; the lookup at the end of the test uses the bare digits
        // 89005550011.
        bean.setPhone( "8-900-555-00-11" );
        bean.setPhotoDocument1( Forms.PHOTO );
        // pom.xml is not an image, so only three of the four uploads may be counted.
        bean.setPhotoDevice( Forms.NOT_IMAGE );
        // Both PNGs are written to target when Forms loads, one of custom type and one RGBA; each
        // must still count as attached.
        bean.setPhotoDocument2( Forms.GREY_ALPHA );
        bean.setPhotoRouter( Forms.ALPHA );
        bean.registration();
        assertThat( bean.getResultText(), containsString( "прикреплено файлов: 3" ) );
        // The result text must carry the new contract's title as its second space-separated word.
        String title = bean.getResultText().split( " " )[1];
        // Forms.card deletes the old PDF before exporting, so the text read can only come from
        // this export.
        assertThat( Forms.card( bean::exportContractCard ), containsString( "title: " + title ) );

        // the phone is registered without its mask
        bean.setPhone( "89005550011" );
        bean.findContract();
        assertEquals( title, "B-" + bean.getPhoneN() );
    }

    @Test
    public void validators()
    {
        assertEquals( "Не заполнено поле \"Телефон\"", Forms.validate( bean::validatePhone, "" ) );
        assertEquals( "В поле \"Телефон\" могут быть только цифры и тире", Forms.validate( bean::validatePhone, "8-900-1a" ) );
        assertEquals( "Телефон короче 10 цифр", Forms.validate( bean::validatePhone, "8-900-11" ) );
        assertNull( Forms.validate( bean::validatePhone, "8-900-111-22-33" ) );
        assertNotNull( Forms.validate( bean::validateSer, "12a4" ) );
        assertNotNull( Forms.validate( bean::validateSer, "123" ) );
        assertNull( Forms.validate( bean::validateSer, "1234" ) );
        assertNotNull( Forms.validate( bean::validateNum, "1234567" ) );
        assertNull( Forms.validate( bean::validateNum, "123456" ) );
    }

    @Test
    public void listItemsSortedByTitle() throws Exception
    {
        assertEquals( "[2:Архангельск, 3:Вологда, 1:Москва]", bean.getContractParameterListItemList( 1 ).toString() );
    }

    /**
     * Each selected title is split into name and id, as "12:Роутер" shows; an id part that is not
     * a number comes out as -1.
     */
    @Test
    public void multiListSelectedItemsSplitByTitle() throws Exception
    {
        // "Приставка_7" is not selected; "Антенна_x" has no number
        assertEquals( "[12:Роутер, -1:Антенна, 3:Кабель]", bean.getContractParameterMultiListItemList( 5 ).toString() );
    }

    @Test
    public void photoIs1280x720AndCidFallsBackToMinusOne() throws Exception
    {
        // The recorder appends every argument of every call to one flat list and answers with an
        // empty Result, so no cid comes back.
        List<Object> call = Forms.serviceWithoutCid( bean, RegistrationBradcomService.class );
        bean.setPatternId( "3" );
        bean.setPhotoMount5( Forms.PHOTO );
        bean.registration();
        // Argument 18 of the recorded call is read as a Holder<DataHandler>; the photoMount5 image
        // in it must decode to 1280×720.
        assertEquals( new Dimension( 1280, 720 ), Forms.imageSize( call.get( 18 ) ) );
        // Without a cid the contract id falls back to -1, so the export must fail with a
        // BGException naming id=-1.
        assertThat( assertThrows( BGException.class, bean::exportContractCard ).getMessage(), containsString( "id=-1" ) );
    }
}
