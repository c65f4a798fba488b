package unique.packagename.contacts.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

@RunWith(RobolectricTestRunner.class)
public class ContactCardShareTest {

    @Test
    public void sharedCardKeepsContactIdAndAvatarThroughWriteAndRead() throws Exception {
        VCard card = new VCard();
        card.setFormattedName("Alice Smith");
        card.addTelephoneNumber("+48123456789");
        card.addProperty(ContactIdCustomField.create(42, "alice"));
        card.addProperty(AvatarCustomField.create(AvatarCustomField.AvatarType.TEMP_ID, "1500000000000"));

        // Written as the share screen sends it, read as a received vCard message parses it.
        String text = Ezvcard.write(card).register(new ContactIdScribe())
                .register(new AvatarCustomFieldScribe()).go();
        assertTrue(text, text.contains("X-ID:LOGIN=alice;CONTACT_ID=42"));
        assertTrue(text, text.contains("X-PHOTO:TYPE=TEMP_ID;1500000000000"));

        VCardReader reader = new VCardReader(text);
        reader.registerScribe(new AvatarCustomFieldScribe());
        reader.registerScribe(new ContactIdScribe());
        VCard read = reader.readNext();
        reader.close();

        assertEquals("Alice Smith", read.getFormattedName().getValue());
        assertEquals("+48123456789", read.getTelephoneNumbers().get(0).getText());
        ContactIdCustomField id = read.getProperty(ContactIdCustomField.class);
        assertEquals("alice", id.login);
        assertEquals(42, id.contactId);
        AvatarCustomField avatar = read.getProperty(AvatarCustomField.class);
        assertEquals(AvatarCustomField.AvatarType.TEMP_ID, avatar.avatarType);
        assertEquals("1500000000000", avatar.value);
    }
}
