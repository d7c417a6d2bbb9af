/*
 * Parses the same template configurations as the DOM parser, but streams events from an Android
 * XmlResourceParser instead of building a tree. Each method walks events with next(), keeping the
 * current event type and tag name. On a recognised start tag it steps once to reach the text,
 * reads it, and steps again to the end tag. Template 2 reads characters, frames and images with
 * nested loops that run until the matching end tag's name comes up. After a normal return, the
 * parser has reached END_DOCUMENT.
 */
package vtm.co.jp.lwp.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Frame;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.data.Template2Config;

/**
 * Has no fields; all state lives in local variables and in the position of the parser passed in.
 */
public class XmlSaxParser {

    /**
     * 模板1
     *
     * @param xmlPull    XmlPullParser
     */
    public Template1Config getTemplate1Config(XmlResourceParser xmlPull) throws Exception {
        Template1Config template1Config = new Template1Config();
        // sTag holds the name of the current event. It is null for text and document events, since
        // getName() gives names only for tags. It starts null, so nothing matches on the first
        // pass.
        String sTag = null;

        int eventType = xmlPull.getEventType();

        // eventType was captured before this next(), and this next()'s result is discarded. The
        // first loop pass therefore handles the starting event, and the event reached here is
        // stepped past without being examined. When the parser starts at START_DOCUMENT, that
        // skipped event is the root start tag.
        xmlPull.next();

        // Loop rule: eventType and sTag describe the same current event and are refreshed together
        // at the bottom of each pass. Any branch that calls next() itself must leave the parser on
        // the end tag of the element it read, so the bottom next() moves to whatever follows.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // Each simple field follows the same pattern: next() moves to the element's text,
                // getText() reads it, and a second next() moves to its end tag. For
                // <template>2</template> this reads "2" and stores 2.
                if ("template".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    // The null check skips the setter when getText() has no text to give.
                    // Non-numeric text, or text with surrounding spaces, makes parseInt throw and
                    // ends the parse.
                    if (null != sText) {
                        template1Config.setTemplateId(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("name".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        // Template 1 here also reads name and icon, which the DOM version of this
                        // method does not look up.
                        template1Config.setName(sText);
                    }
                    xmlPull.next();
                } else if ("icon".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setIcon(sText);
                    }
                    xmlPull.next();
                } else if ("width".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setWidth(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("height".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setHeight(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("auto".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setAuto(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("speed".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setSpeed(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("background".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        // Each background element met passes its text to setBackgrounds, one call
                        // per element in document order, as in the DOM parser.
                        template1Config.setBackgrounds(sText);
                    }
                    xmlPull.next();
                } else if ("logoX".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setLogoX(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("logoY".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        // logoY is stored as read here; only the template 2 method adds an offset.
                        template1Config.setLogoY(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("logoUrl".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setLogoUrl(sText);
                    }
                    xmlPull.next();
                } else if ("logoImg".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template1Config.setLogoImg(sText);
                    }
                    xmlPull.next();
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            default:
                break;
            }
            // Both values are refreshed together: sTag becomes the name of the event just reached,
            // which the next pass's START_TAG branch tests.
            eventType = xmlPull.next();
            sTag = xmlPull.getName();
        }
        // Fields whose tags never appeared keep Template1Config's starting values.
        return template1Config;
    }


    /**
     * 模板2
     *
     * @param xmlPull      XmlPullParser
     * @param deltaHeight  offset added to logoY and each character's y
     */
    public Template2Config getTemplate2Config(XmlResourceParser xmlPull, int deltaHeight) throws Exception {
        // Uses the same event-walking scheme as template 1. It adds nested loops for the
        // characters and imgs sections and shifts vertical positions by deltaHeight.
        Template2Config template2Config = new Template2Config();
        String sTag = null;

        int eventType = xmlPull.getEventType();

        xmlPull.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                if ("template".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setTemplateId(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("name".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setName(sText);
                    }
                    xmlPull.next();
                } else if ("icon".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setIcon(sText);
                    }
                    xmlPull.next();
                } else if ("width".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setWidth(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("height".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setHeight(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("background".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setBg(sText);
                    }
                    xmlPull.next();
                } else if ("logoX".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setLogoX(Integer.parseInt(sText));
                    }
                    xmlPull.next();
                } else if ("logoY".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        // deltaHeight shifts the logo vertically: logoY 120 with deltaHeight 40 is
                        // stored as 160. logoX is not shifted.
                        template2Config.setLogoY(Integer.parseInt(sText) + deltaHeight);
                    }
                    xmlPull.next();
                } else if ("logoUrl".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setLogoUrl(sText);
                    }
                    xmlPull.next();
                } else if ("logoImg".equals(sTag)) {
                    xmlPull.next();
                    String sText = xmlPull.getText();
                    if (null != sText) {
                        template2Config.setLogoImg(sText);
                    }
                    xmlPull.next();
                } else if ("characters".equals(sTag)) {
                    // character
                    eventType = xmlPull.next();
                    sTag = xmlPull.getName();

                    // The characters section loops until an event named characters appears. Its
                    // start tag has already been consumed, so that event is the section's end tag.
                    // Only character start tags inside are acted on; every other event is stepped
                    // over at the bottom.
                    while (!"characters".equals(sTag)) {
                        // Each character start tag gets a new Character. Its inner loop runs until
                        // the character end tag and reads fields from start tags only, so
                        // whitespace text and end tags fall through to the step at the bottom.
                        if (eventType == XmlPullParser.START_TAG && "character".equals(sTag)) {
                            eventType = xmlPull.next();
                            sTag = xmlPull.getName();
                            // new character
                            Character character = new Character();

                            // 读取每个角色的属性
                            while (!"character".equals(sTag)) {

                                if (eventType == XmlPullParser.START_TAG) {
                                    if ("vx".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setVx(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("vy".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setVy(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("x".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setX(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("y".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            // Each character's y gets the same deltaHeight as
                                            // logoY. A y of 300 with deltaHeight 40 is stored as
                                            // 340, while x is kept as read.
                                            character.setY(Integer.parseInt(sText) + deltaHeight);
                                        }
                                        xmlPull.next();
                                    } else if ("zindex".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setZindex(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("width".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setWidth(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("height".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setHeight(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("delay".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            character.setDelay(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("wtap".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        // Flags compare the raw text with "1". Only exactly "1"
                                        // sets true, so " 1" or "01" leave the default. Unlike the
                                        // DOM parser, non-numeric text here does not throw. The
                                        // same applies to firstBack, wrapAround and repeat.
                                        if ("1".equals(sText)) {
                                            character.setWtap(true);
                                        }
                                        xmlPull.next();
                                    } else if ("firstBack".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if ("1".equals(sText)) {
                                            character.setFirstBack(true);
                                        }
                                        xmlPull.next();
                                    } else if ("wrapAround".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if ("1".equals(sText)) {
                                            character.setWrapAround(true);
                                        }
                                        xmlPull.next();
                                    } else if ("repeat".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if ("1".equals(sText)) {
                                            character.setRepeat(true);
                                        }
                                        xmlPull.next();
                                    } else if ("frames".equals(sTag)) {
                                        // frame
                                        eventType = xmlPull.next();
                                        sTag = xmlPull.getName();

                                        // The frames loop runs until the frames end tag. Each
                                        // frame start tag gets a new Frame, filled from its own
                                        // inner loop up to the frame end tag, and the Frame is
                                        // then handed to the character.
                                        while (!"frames".equals(sTag)) {
                                            if (eventType == XmlPullParser.START_TAG && "frame".equals(sTag)) {
                                                eventType = xmlPull.next();
                                                sTag = xmlPull.getName();

                                                // new frame
                                                Frame frame = new Frame();

                                                // 读取每帧的属性
                                                while (!"frame".equals(sTag)) {
                                                    // Unlike the other fields, each branch here steps
                                                    // only once, to the text. The shared next() after
                                                    // the branches then moves onto the field's end tag,
                                                    // and the bottom step leaves it.
                                                    if (eventType == XmlPullParser.START_TAG) {
                                                        if ("orderNum".equals(sTag)) {
                                                            xmlPull.next();
                                                            String sText = xmlPull.getText();
                                                            if (null != sText) {
                                                                frame.setOrderNum(Integer.parseInt(sText));
                                                            }
                                                        } else if ("img".equals(sTag)) {
                                                            // This img holds the frame's image id text. Image
                                                            // definitions are read only in the imgs section, so
                                                            // the two kinds of img never meet in one loop here.
                                                            xmlPull.next();
                                                            String sText = xmlPull.getText();
                                                            if (null != sText) {
                                                                frame.setImgId(sText);
                                                            }
                                                        }
                                                        xmlPull.next();
                                                    }
                                                    // Stepping eventually reaches the frame end tag,
                                                    // whose name ends this loop.
                                                    eventType = xmlPull.next();
                                                    sTag = xmlPull.getName();
                                                }
                                                // 添加本帧
                                                character.setFrames(frame);

                                            }
                                            eventType = xmlPull.next();
                                            sTag = xmlPull.getName();
                                        }
                                    }
                                }

                                // Bottom step of the character loop. When it lands on the
                                // character end tag, the loop exits, the character's frames are
                                // sorted, and the character is stored.
                                eventType = xmlPull.next();
                                sTag = xmlPull.getName();
                            }

                            // 对帧数集排序
                            character.sortFrames();
                            // 添加本角色
                            template2Config.setCharacters(character);
                        }

                        // Steps past the character end tag or any other event. This loop ends on
                        // the characters end tag.
                        eventType = xmlPull.next();
                        sTag = xmlPull.getName();
                    }
                } else if ("imgs".equals(sTag)) {
                    // img
                    eventType = xmlPull.next();
                    sTag = xmlPull.getName();

                    // The imgs section works like characters. It loops until the imgs end tag,
                    // builds one Img per img start tag, and reads that image's children until the
                    // img end tag.
                    while (!"imgs".equals(sTag)) {
                        if (eventType == XmlPullParser.START_TAG && "img".equals(sTag)) {
                            eventType = xmlPull.next();
                            sTag = xmlPull.getName();

                            // new (image)
                            Img img = new Img();

                            // 读取每个图形的属性
                            while (!"img".equals(sTag)) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    // Each item start tag passes its text to setItems, one call
                                    // per item in document order.
                                    if ("item".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            img.setItems(sText);
                                        }
                                        xmlPull.next();
                                    } else if ("id".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            img.setId(sText);
                                        }
                                        xmlPull.next();
                                    } else if ("delay".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            // delay is parsed as a float, so a value such as 0.5
                                            // is accepted; the character's delay above uses
                                            // parseInt.
                                            img.setDelay(Float.parseFloat(sText));
                                        }
                                        xmlPull.next();
                                    } else if ("loop".equals(sTag)) {
                                        xmlPull.next();
                                        String sText = xmlPull.getText();
                                        if (null != sText) {
                                            img.setLoop(Integer.parseInt(sText));
                                        }
                                        xmlPull.next();
                                    }
                                }

                                eventType = xmlPull.next();
                                sTag = xmlPull.getName();
                            }

                            // 添加本图形
                            template2Config.setImgs(img);
                        }

                        eventType = xmlPull.next();
                        sTag = xmlPull.getName();
                    }
                }
                // After a characters or imgs section, the parser sits on that section's end tag,
                // and the bottom next() moves past it, as it does after a simple field.
                break;
            case XmlPullParser.END_TAG:
                break;
            default:
                break;
            }
            // eventType and sTag are refreshed together, keeping the loop rule that both describe
            // the current event.
            eventType = xmlPull.next();
            sTag = xmlPull.getName();
        }
        // 对Character排序
        template2Config.sortCharacters();
        // Characters were sorted by sortCharacters only after the whole document had been read, so
        // the sort covers every character stored above.
        return template2Config;
    }
}
